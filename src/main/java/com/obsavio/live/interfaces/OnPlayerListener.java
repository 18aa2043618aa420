package com.obsavio.live.interfaces;

/** Player events the host app forwards to the SDK for its quality reports. */
public interface OnPlayerListener {
    void onPrepared();

    void onVideoFirstFrame();

    void onCompletion();

    void onStop();

    void onError(int errorCode, int errorType, int errorExtra);

    void onSeekDone(int position);

    void onPlay();

    void onSeekComplete();

    void onPreparing();

    void onBufferingStart(int what);

    void onBufferingEnd();
}
