/*
 * Declares the playback controls, position and size queries, and state reads that a video view
 * exposes. State and engine are reported through the player enums.
 */
package com.dalsaria.standard.live.player.controller;

import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.constant.HqPlayerType;

/**
 * The controls a video view offers.
 */
public interface IHqVideoView {
    void attachPlayerAndPlay(String videoUrl);

    /**
     * This overload also passes the video's width and height as ints.
     */
    void attachPlayerAndPlay(String videoUrl, int width, int height);

    void stopVideo();

    void releaseVideo();

    void resetVideo();

    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void resumeVideo(String videoUrl);

    /**
     * Takes a long position, the same type that getDuration and getCurrentPosition return, so seek
     * targets can be computed from them directly.
     */
    void seekTo(long position);

    String getVideoUrl();

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    HqPlayerState getPlayerState();

    HqPlayerType getPlayerType();

    void resetLoopMode();
}
