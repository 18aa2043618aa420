/*
 * Adapts Android's MediaPlayer to the IPlayer interface, forwarding control calls and turning the
 * platform's callbacks into this library's listener calls. setDataSource builds a fresh
 * MediaPlayer with this object wired in as its callbacks, so it must come before any other control
 * call. prepareAsync then leads to onPrepared, which notifies the listener and starts playback
 * itself. A seek is reported twice to the seek listener: a buffering-start code when requested and
 * buffering-end when the platform finishes it. Listener fields may be null and are checked before
 * each use.
 */
package com.dalsaria.standard.live.player.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.dalsaria.standard.live.player.core.IPlayer;
import com.dalsaria.standard.live.player.listener.OnCompletionListener;
import com.dalsaria.standard.live.player.listener.OnErrorListener;
import com.dalsaria.standard.live.player.listener.OnPreparedListener;
import com.dalsaria.standard.live.player.listener.OnRenderedFirstFrameListener;
import com.dalsaria.standard.live.player.listener.OnSeekToListener;

import java.io.IOException;

public class SystemPlayer implements IPlayer, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

    private String videoUrl;
    private MediaPlayer mediaPlayer;

    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekToListener onSeekToListener;
    private OnErrorListener onErrorListener;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;

    /**
     * Builds a new player on the music stream and registers this object for each platform callback
     * it handles, so the listener fields receive events only through the callback methods at the
     * end of this class.
     */
    private void initMediaPlayer() {
        mediaPlayer = new android.media.MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    @Override
    public String getDataSource() {
        return this.videoUrl;
    }

    /**
     * The previous player is released before being replaced, so switching sources never leaves two
     * native players alive. The path is stored first, so getDataSource reports it even when the
     * platform rejects it with an IOException.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        this.videoUrl = path;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        initMediaPlayer();
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * The listener hears a buffering-start code as soon as the seek is requested, and
     * onSeekComplete later sends buffering-end for the same seek. A caller can show and hide a
     * loading state between the two.
     */
    @Override
    public void seekTo(long seekTime) {
        mediaPlayer.seekTo((int) seekTime);

        if (onSeekToListener != null) {
            onSeekToListener.onSeekTo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START);
        }
    }

    @Override
    public void release() {
        mediaPlayer.release();
        // Once mediaPlayer is null, setDataSource skips a second release, onPrepared skips
        // start and onCompletion (the platform's call after an error) passes nothing on. Any other
        // call before the next setDataSource will dereference null.
        mediaPlayer = null;
    }

    @Override
    public void clearVideoSurface() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setSurface(Surface surface) {
        // An invalid surface is ignored, and the player keeps whatever surface it had before.
        if (surface.isValid())
            mediaPlayer.setSurface(surface);
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    @Override
    public int getOriginVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getOriginVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnSeekToListener(OnSeekToListener onSeekToListener) {
        this.onSeekToListener = onSeekToListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener onRenderedFirstFrameListener) {
        this.onRenderedFirstFrameListener = onRenderedFirstFrameListener;
    }

    @Override
    public void setVolume(float x) {

    }

    @Override
    public void setOriginSize(int width, int height) {

    }

    @Override
    public void setLoop(int loop) {
        // Any count above 1 loops forever, while 0 or 1 plays once; for example setLoop(1) turns
        // looping off and setLoop(3) turns it on.
        mediaPlayer.setLooping(loop > 1);
    }

    // MediaPlayer callbacks
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (onErrorListener != null) {
            onErrorListener.onError(new Throwable("MediaPlayer..." + what + "..." + extra));
        }
        // Returning false tells the platform the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (onCompletionListener != null) {
            // The null check covers completion delivered after release, and the looping check
            // keeps a looping player from being reported as finished.
            if (this.mediaPlayer != null && !this.mediaPlayer.isLooping()) {
                onCompletionListener.onCompletion(this);
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // The listener runs before start, so it can read the prepared player's size and duration.
        // If it released the player, mediaPlayer is now null and start is skipped.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (onSeekToListener != null) {
            onSeekToListener.onSeekTo(this, MediaPlayer.MEDIA_INFO_BUFFERING_END);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Only the first-frame event is forwarded, yet returning true marks every info event as
        // handled, including the ones ignored here.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (onRenderedFirstFrameListener != null){
                onRenderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
        return true;
    }
}
