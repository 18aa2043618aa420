/*
 * Declares the decoding-engine calls an IPlayer offers: set a source, prepare, control playback,
 * draw to a Surface, report sizes, position and duration, and report events through one listener
 * of each kind. Setting a listener again replaces the one held before.
 */
package com.dalsaria.standard.live.player.core;

import android.view.Surface;

import com.dalsaria.standard.live.player.listener.OnCompletionListener;
import com.dalsaria.standard.live.player.listener.OnErrorListener;
import com.dalsaria.standard.live.player.listener.OnPreparedListener;
import com.dalsaria.standard.live.player.listener.OnRenderedFirstFrameListener;
import com.dalsaria.standard.live.player.listener.OnSeekToListener;

import java.io.IOException;

/**
 * A decoding engine. It starts playing by itself once prepared.
 */
public interface IPlayer {
    String getDataSource();

    /**
     * Declared to throw IOException, but ExoPlayer's version throws nothing.
     */
    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(long seekTime);

    void release();

    void clearVideoSurface();

    void reset();

    void setSurface(Surface surface);

    boolean isPlaying();

    int getOriginVideoWidth();

    int getOriginVideoHeight();

    int getVideoWidth();

    int getVideoHeight();

    long getCurrentPosition();

    /**
     * ExoPlayer's version returns -1 until the engine has first become ready.
     */
    long getDuration();

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    void setOnSeekToListener(OnSeekToListener onSeekToListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener onRenderedFirstFrameListener);

    void setVolume(float x);

    void setOriginSize(int width, int height);

    /**
     * ExoPlayer's version only tells looping from not looping: a count above 1 loops.
     */
    void setLoop(int loop);
}
