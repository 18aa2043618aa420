package com.dalsaria.standard.live.view.player;

import android.view.View;

/**
 * The player view of the live screen: its loading and paused overlays, play by URL, and fast
 * forward / backward while a key is held.
 */
public interface CommonVideoView {
    View getLoadingView();

    View getPausedView();

    void playVideo(String url);

    void frontwardVideo(boolean actionDown);

    void backwardVideo(boolean actionDown);

    void pauseVideo();

    void resumeVideo();

    void stopVideo();
}
