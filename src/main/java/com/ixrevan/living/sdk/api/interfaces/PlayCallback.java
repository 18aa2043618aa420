/*
 * Playback event callbacks: preparation, buffering with a percent, completion, integer error
 * codes, pause, resume, stop and start, seeking, preview lock state and completion, and progress
 * as current time against duration.
 */
package com.ixrevan.living.sdk.api.interfaces;

/**
 * 播放回调
 */
public interface PlayCallback {
    //准备完毕
    void onPrepared();

    //缓冲开始
    void onBufferingStart();

    //缓冲结束
    void onBufferingEnd();

    //缓冲进度更新
    void onBufferingUpdate(int percent);

    //播放完毕
    void onComplete();

    //播放出错
    void onError(int errorCode);

    //播放状态回调
    void onPausePlaying();

    void onResumePlaying();

    void onStopPlaying();

    void onStartPlaying();

    void onSeeking();

    void onSeekComplete();

    void onPreviewMode(boolean isLocked);

    void onPreviewComplete();

    void onProgress(long currentTime, long dur);
}
