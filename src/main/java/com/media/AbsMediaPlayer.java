/*
 * Keeps one slot for each IMediaPlayer listener type and gives subclasses final notify methods.
 * Each notify method passes this engine to the listener in its slot and does nothing when the slot
 * is empty. An engine such as SystemPlayer feeds its native callbacks into these methods, and its
 * release calls resetListeners so that later events find no listener.
 */
package com.media;

/**
 * Base of the player engines: holds the IMediaPlayer listeners and hands events to them.
 */
public abstract class AbsMediaPlayer implements IMediaPlayer {
    /**
     * Each slot holds one listener, so setting a second one replaces the first, and setting null
     * turns that event off.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** Engines without speed control keep this refusal. */
    @Override
    public void setPlaySpeed(float speed) throws UnsupportedOperationException, IllegalStateException {
        // VideoViewInternal.setConfig catches this and answers -2; SystemPlayer overrides the
        // method.
        throw new UnsupportedOperationException("play speed not supported");
    }

    /**
     * SystemPlayer.release calls this before it frees its MediaPlayer.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null) {
            // The sample aspect ratio arguments are not passed on; listeners get only width and
            // height.
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    protected final boolean notifyOnError(int what, int extra) {
        // Returns false when no listener is set. SystemPlayer hands this result back to
        // MediaPlayer, which calls its completion callback when an error is not handled, so
        // notifyOnCompletion then follows.
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        // Returns false when no listener is set or when the listener does not take the info.
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }
}
