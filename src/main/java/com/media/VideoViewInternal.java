/*
 * Wraps one replaceable playback engine in a SurfaceView. setVideoPath releases any old engine,
 * builds a new one from the preferred type and the stored DRM settings, routes the engine's
 * callbacks to the view's own listener fields, and prepares asynchronously. mPrepared is set by
 * the prepared callback and cleared by release, and it gates seeking, position, duration and
 * playback calls; a start before preparation is queued in mStartWhenPrepared. Surface callbacks
 * attach or detach the display on the current engine, and onMeasure sizes the view from the video
 * size and the scale type.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.media.exoplayerV2.WasuExoPlayerV2;
import com.nornezo.module.log.WLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The video surface with its engine: WasuExoPlayerV2 when EXOPlayerV2 is preferred, the system
 * MediaPlayer otherwise (IJK, MTK and vendor players are not part of this build).
 * Configuration (DRM, payload, speed, ...) is kept by key for the engine to read.
 */
public class VideoViewInternal extends SurfaceView implements IVideoView, SurfaceHolder.Callback {
    private static final String TAG = "VideoViewInternal";

    /**
     * Every setConfig call stores its value here first, so getConfig also returns a speed the
     * engine refused. The DRM entries are read only when the next engine is created.
     */
    private final Map<String, Object> mConfig = new HashMap<>();
    private PreferPlayer mPreferPlayer = PreferPlayer.DEFAULT;
    private ScaleType mScaleType = ScaleType.fitXY;
    private AbsMediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only from the engine's prepared callback until the next release; while it is false, the
     * guarded calls below do nothing or return a default.
     */
    private boolean mPrepared;
    /**
     * start sets this before preparation so that the prepared callback starts playback; pause and
     * release clear it, which cancels the queued start.
     */
    private boolean mStartWhenPrepared;
    private int mBufferPercent;
    /**
     * The last opened source and headers, kept through suspend so that resume can reopen them.
     */
    private String mPath;
    private Map<String, String> mParams;

    /**
     * The view holds these, not the engine: the engine callbacks read these fields when an event
     * fires, so a listener set after setVideoPath still gets the event.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    public VideoViewInternal(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    @Override
    public void setPreferPlayer(PreferPlayer preferPlayer) {
        // Only createEngine reads this choice, so it takes effect at the next setVideoPath.
        mPreferPlayer = preferPlayer == null ? PreferPlayer.DEFAULT : preferPlayer;
    }

    public PreferPlayer getPreferPlayer() {
        return mPreferPlayer;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /** Player.speed answers -1 with no player and -2 when the engine refuses the speed. */
    @Override
    public int setConfig(String key, Object val) {
        mConfig.put(key, val);
        if ("Player.speed".equals(key)) {
            if (mPlayer == null || !mPrepared) {
                return -1;
            }
            try {
                // A value that is not a Number fails this cast with a ClassCastException, which
                // the catch below also turns into -2.
                mPlayer.setPlaySpeed(((Number) val).floatValue());
            } catch (RuntimeException e) {
                return -2;
            }
        } else if ("player.source.switch".equals(key) && val instanceof String) {
            // Reopens the new path without headers; start then queues playback until the new
            // engine is prepared.
            setVideoPath((String) val, null);
            start();
        }
        return 0;
    }

    @Override
    public Object getConfig(String key) {
        return mConfig.get(key);
    }

    @Override
    public void resume() {
        // After suspend the engine is gone but mPath remains, so the source is reopened with its
        // saved headers; a paused engine is just started again.
        if (mPlayer == null && mPath != null) {
            setVideoPath(mPath, mParams);
        }
        start();
    }

    @Override
    public void suspend() {
        release();
    }

    @Override
    public void stopPlayback() {
        if (mPlayer != null) {
            // stop can throw IllegalStateException in some engine states; the error is logged and
            // the release below still runs.
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                WLog.w(TAG, "stop in wrong state");
            }
        }
        release();
    }

    private void release() {
        if (mPlayer != null) {
            // mPlayer is set to null so later guarded calls see no engine; mPath and mParams stay
            // for resume.
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    @Override
    public void setVideoPath(String path, Map<String, String> params) {
        // The old engine is released first, and that also clears mPrepared and any queued start,
        // so start must be called after setVideoPath to take effect.
        release();
        mPath = path;
        mParams = params;
        mPlayer = createEngine();
        mPlayer.setOnPreparedListener(mp -> {
            // Set before the outside listener runs, so that listener can already call start,
            // seekTo or getDuration.
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mStartWhenPrepared) {
                start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        // With no listener set, the error goes back to the engine as unhandled (false).
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        mPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercent = percent);
        // A new video size makes onMeasure run again and size the view from it.
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> requestLayout());
        try {
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.setDataSource(getContext(), Uri.parse(path), params);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            WLog.e(TAG, "open failed: " + e);
            // Open failures are reported as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO. The
            // unprepared engine stays in mPlayer, so playback calls are ignored or queued until
            // the next setVideoPath.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /** WasuExoPlayerV2 for EXOPlayerV2 (with the DRM settings), else the system MediaPlayer. */
    private AbsMediaPlayer createEngine() {
        if (mPreferPlayer == PreferPlayer.EXOPlayerV2) {
            WasuExoPlayerV2 exo = new WasuExoPlayerV2(getContext());
            Object laUrl = mConfig.get("Drm.laurl");
            Object token = mConfig.get("Drm.token");
            // A missing value is passed as null; any other value becomes a string through
            // String.valueOf.
            exo.setDrmInfo(laUrl == null ? null : String.valueOf(laUrl), token == null ? null : String.valueOf(token));
            return exo;
        }
        return new SystemPlayer();
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 means there is no prepared engine; the engine's long duration is narrowed to int.
        return mPlayer != null && mPrepared ? (int) mPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer != null && mPrepared ? (int) mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void pause() {
        // Cleared even when nothing is playing yet, so a pause before preparation cancels a queued
        // start.
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        } else {
            // The call is only queued for the prepared callback; a later release or setVideoPath
            // drops it.
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public int getVideoWidth() {
        return mPlayer != null ? mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? mPlayer.getVideoHeight() : 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the default, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and
        // 0 for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        // normal limits each side to the video's own size. A 1920x1080 view with 1280x720 video
        // measures 1280x720, while a larger video keeps the view size. fitXY and the other types
        // keep the spec sizes and stretch the video.
        if (mScaleType == ScaleType.normal && vw > 0 && vh > 0) {
            width = Math.min(width, vw);
            height = Math.min(height, vh);
        } else if (mScaleType == ScaleType.crop && vw > 0 && vh > 0 && width > 0 && height > 0) {
            float scale = Math.max((float) width / vw, (float) height / vh);
            width = (int) (vw * scale);
            height = (int) (vh * scale);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // An engine created before the surface existed gets its display here.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mPlayer != null) {
            // The display is detached so the engine stops drawing to a surface that is being
            // destroyed; the engine itself is not released.
            mPlayer.setDisplay(null);
        }
    }

    /** The system MediaPlayer as an IMediaPlayer engine. */
    static final class SystemPlayer extends AbsMediaPlayer {
        /**
         * Created with the engine and freed by release; after that this SystemPlayer cannot be
         * reused, so setVideoPath builds a new one.
         */
        private final MediaPlayer mp = new MediaPlayer();

        /**
         * Sends each MediaPlayer callback through the base class notify methods, so listeners
         * receive this engine as the player. Video size changes pass a 1:1 sample aspect ratio.
         */
        SystemPlayer() {
            mp.setOnPreparedListener(p -> notifyOnPrepared());
            mp.setOnCompletionListener(p -> notifyOnCompletion());
            mp.setOnBufferingUpdateListener((p, percent) -> notifyOnBufferingUpdate(percent));
            mp.setOnSeekCompleteListener(p -> notifyOnSeekComplete());
            mp.setOnVideoSizeChangedListener((p, w, h) -> notifyOnVideoSizeChanged(w, h, 1, 1));
            mp.setOnErrorListener((p, what, extra) -> notifyOnError(what, extra));
            mp.setOnInfoListener((p, what, extra) -> notifyOnInfo(what, extra));
        }

        @Override
        public int getVideoWidth() {
            return mp.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mp.getVideoHeight();
        }

        @Override
        public boolean isPlaying() {
            return mp.isPlaying();
        }

        @Override
        public void seekTo(long msec) {
            mp.seekTo((int) msec);
        }

        @Override
        public long getCurrentPosition() {
            return mp.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return mp.getDuration();
        }

        @Override
        public void release() {
            // The listeners are cleared before the MediaPlayer is freed, so a late event finds no
            // listener.
            resetListeners();
            mp.release();
        }

        @Override
        public void reset() {
            mp.reset();
        }

        @Override
        public void setAudioStreamType(int streamtype) {
            mp.setAudioStreamType(streamtype);
        }

        @Override
        public void setLooping(boolean looping) {
            mp.setLooping(looping);
        }

        @Override
        public boolean isLooping() {
            return mp.isLooping();
        }

        @Override
        public void setScreenOnWhilePlaying(boolean screenOn) {
            mp.setScreenOnWhilePlaying(screenOn);
        }

        @Override
        public MediaPlayer.TrackInfo[] getTrackInfo() {
            return mp.getTrackInfo();
        }

        @Override
        public void setPlaySpeed(float speed) {
            // Keeps the current playback params and changes only the speed. An
            // IllegalStateException or IllegalArgumentException from MediaPlayer reaches
            // setConfig, which answers -2.
            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
        }

        @Override
        public void setDisplay(SurfaceHolder sh) {
            mp.setDisplay(sh);
        }

        @Override
        public void setSurface(android.view.Surface surface) {
            mp.setSurface(surface);
        }

        @Override
        public void setDataSource(java.io.FileDescriptor fd) throws IOException {
            mp.setDataSource(fd);
        }

        @Override
        public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            mp.setDataSource(context, uri, headers);
        }

        @Override
        public void setDataSource(Context context, Uri uri) throws IOException {
            mp.setDataSource(context, uri);
        }

        @Override
        public void setDataSource(String path) throws IOException {
            mp.setDataSource(path);
        }

        @Override
        public void prepareAsync() {
            mp.prepareAsync();
        }

        @Override
        public void start() {
            mp.start();
        }

        @Override
        public void stop() {
            mp.stop();
        }

        @Override
        public void pause() {
            mp.pause();
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            mp.setVolume(leftVolume, rightVolume);
        }

        @Override
        public int getAudioSessionId() {
            return mp.getAudioSessionId();
        }
    }
}
