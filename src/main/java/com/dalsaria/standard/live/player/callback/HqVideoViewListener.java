/*
 * Callbacks for video view state changes; each method has an empty default body, so an implementer
 * overrides only the events it needs.
 */
package com.dalsaria.standard.live.player.callback;

/**
 * 视频view 状态监听器
 */
public interface HqVideoViewListener {
    default void onVideoCompleted(){

    }

    default void onVideoPrepared(){

    }

    default void onVideoPreparing(){

    }

    default void onVideoError(Throwable e){

    }

    default void onVideoPaused(){

    }

    default void onVideoPlaying(){

    }

    default void onVideoSeeking(){

    }

    default void onVideoStopped(){

    }
}
