/*
 * Callbacks a player view uses to report preparation, seeking, playback, errors and completion.
 */
package com.dalsaria.standard.live.player;

public interface OnPlayerStateListener {
    void onVideoPrepared();

    void onVideoSeekTo(boolean isPre);

    void onVideoPlaying();

    void onVideoPlayError(int sessionId, String what);

    void onVideoCompleted();
}
