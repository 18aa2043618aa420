/*
 * Adapts a SimpleExoPlayer to the IPlayer calls. setDataSource builds a fresh engine, registers
 * this object as its listener and loads the media; prepareAsync then loads it.
 * onPlaybackStateChanged turns ExoPlayer's states into the IPlayer callbacks, with the prepared
 * and buffering flags making each callback fire once per transition.
 */
package com.dalsaria.standard.live.player.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.dalsaria.standard.live.player.core.IPlayer;
import com.dalsaria.standard.live.player.listener.OnCompletionListener;
import com.dalsaria.standard.live.player.listener.OnErrorListener;
import com.dalsaria.standard.live.player.listener.OnPreparedListener;
import com.dalsaria.standard.live.player.listener.OnRenderedFirstFrameListener;
import com.dalsaria.standard.live.player.listener.OnSeekToListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Adapts ExoPlayer 2 to IPlayer, as SystemPlayer does the platform MediaPlayer: buffering is
 * reported as 701/702 through OnSeekToListener, and playback starts by itself once prepared.
 */
public class ExoPlayer implements IPlayer, Player.Listener {

    /**
     * The application context, so the engine does not keep a screen's context alive.
     */
    private final Context context;
    private SimpleExoPlayer player;
    private String videoUrl;
    /**
     * Set on the first READY state after each setDataSource; it gates the prepared callback,
     * buffering reports and getDuration.
     */
    private boolean prepared;
    /**
     * True between a reported buffering start and its end, so each start is paired with one end.
     */
    private boolean buffering;
    /**
     * Only ever set through setOriginSize; never taken from the decoded video.
     */
    private int originWidth;
    private int originHeight;

    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekToListener onSeekToListener;
    private OnErrorListener onErrorListener;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;

    public ExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getDataSource() {
        return videoUrl;
    }

    @Override
    public void setDataSource(String path) {
        // Each call throws away the old engine and builds a new one, so listeners and surface
        // settings on the old engine do not carry over; setSurface and setVolume must be called
        // again afterwards.
        this.videoUrl = path;
        if (player != null) {
            player.release();
        }
        // Reset so the new source gets its own prepared callback and no buffering end left over
        // from the last source.
        prepared = false;
        buffering = false;
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        // Set before prepare, so playback starts by itself as soon as the media is ready.
        player.setPlayWhenReady(true);
        player.setMediaItem(MediaItem.fromUri(path));
    }

    @Override
    public void prepareAsync() {
        // The engine is only made in setDataSource, so this, start, pause, stop, seekTo,
        // setSurface, setVolume and setLoop need setDataSource to have run first.
        player.prepare();
    }

    @Override
    public void start() {
        // Resumes by setting play-when-ready again rather than calling a separate start.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(long seekTime) {
        player.seekTo(seekTime);
    }

    @Override
    public void release() {
        if (player != null) {
            // The listener is removed before release so no state callbacks arrive while the engine
            // shuts down.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void clearVideoSurface() {
        if (player != null) {
            player.clearVideoSurface();
        }
    }

    @Override
    public void reset() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // A null or no longer valid surface is ignored and the previous surface stays in use.
        if (surface != null && surface.isValid()) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getOriginVideoWidth() {
        return originWidth;
    }

    @Override
    public int getOriginVideoHeight() {
        return originHeight;
    }

    @Override
    public int getVideoWidth() {
        // Reports 0 when no engine exists, and otherwise whatever size the engine has found so
        // far.
        return player == null ? 0 : player.getVideoSize().width;
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoSize().height;
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // Returns -1 before the first READY, so callers can tell an unknown length from a real
        // one.
        return player == null || !prepared ? -1 : player.getDuration();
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
        player.setVolume(x);
    }

    @Override
    public void setOriginSize(int width, int height) {
        this.originWidth = width;
        this.originHeight = height;
    }

    @Override
    public void setLoop(int loop) {
        // setLoop(0) or setLoop(1) plays once; setLoop(2) or more repeats the whole item with no
        // limit, not the given number of times.
        player.setRepeatMode(loop > 1 ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // First READY after setDataSource: prepared becomes true and the prepared callback fires
        // once; later READY states only close an open buffering report.
        if (state == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
            }
            if (buffering) {
                buffering = false;
                if (onSeekToListener != null) {
                    onSeekToListener.onSeekTo(this, MediaPlayer.MEDIA_INFO_BUFFERING_END);
                }
            }
        } else if (state == Player.STATE_BUFFERING) {
            // Buffering before the first READY is the initial load, not a stall, so it is not
            // reported; while buffering is true, further BUFFERING states add nothing.
            if (prepared && !buffering) {
                buffering = true;
                if (onSeekToListener != null) {
                    onSeekToListener.onSeekTo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
            }
        } else if (state == Player.STATE_ENDED) {
            // Fires on every ENDED state; with repeat-all set by setLoop the engine keeps playing
            // instead.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (onErrorListener != null) {
            // The ExoPlaybackException is passed on as a plain Throwable.
            onErrorListener.onError(error);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Passed straight through; it fires for each first frame the engine reports, such as after
        // a new source.
        if (onRenderedFirstFrameListener != null) {
            onRenderedFirstFrameListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // read through getVideoWidth/Height
    }
}
