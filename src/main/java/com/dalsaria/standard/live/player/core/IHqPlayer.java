/*
 * Declares the player a video view calls: the engine calls of IPlayer (data source, prepare,
 * transport, surface, sizes, loop, listeners) plus a player state with a change callback, an error
 * callback, attachment to an IHqController, and a switchPlayer call. Nothing here fixes the order
 * of calls; each implementation sets it.
 */
package com.dalsaria.standard.live.player.core;

import android.content.Context;
import android.view.Surface;

import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.controller.IHqController;
import com.dalsaria.standard.live.player.listener.OnCompletionListener;
import com.dalsaria.standard.live.player.listener.OnErrorListener;
import com.dalsaria.standard.live.player.listener.OnPreparedListener;
import com.dalsaria.standard.live.player.listener.OnRenderedFirstFrameListener;
import com.dalsaria.standard.live.player.listener.OnSeekToListener;

/**
 * The player a video view drives: one engine at a time, its state, and the controller it reports
 * to.
 */
public interface IHqPlayer {
    void onHqPlayerStateChanged(HqPlayerState playerState);

    void onPlayerError(Throwable e);

    HqPlayerState getHqPlayerState();

    void onHqPlayerAttached(IHqController controller);

    /**
     * Only a Context is passed, so which engine to switch to is not chosen through this call.
     */
    void switchPlayer(Context context);

    HqPlayerType getPlayerType();

    String getDataSource();

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(long time);

    void reset();

    void release();

    void setVolume(float value);

    void setSurface(Surface surface);

    boolean isPlaying();

    int getOriginVideoWidth();

    int getOriginVideoHeight();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * ExoPlayer, one IPlayer engine, only stores these values and returns them from
     * getOriginVideoWidth/Height; they are not read from the stream.
     */
    void setOriginSize(int originWidth, int originHeight);

    long getCurrentPosition();

    long getDuration();

    void clearVideoSurface();

    void setLoop(int loopCount);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekToListener(OnSeekToListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener);
}
