/*
 * Contract a video view fulfils to control playback: open a URL with a decode type, then start,
 * pause, stop and release it, and query duration, position, playing state, video size and the
 * current frame, or seek and resize.
 */
package com.dalsaria.standard.live.player;

import android.graphics.Bitmap;

public interface BasePlayerDelegate {

    /**
     * 获取播放的URL
     *
     * @return 当前播放的URL
     */
    String getPlayUrl();

    /**
     * 打开
     *
     * @param url
     */
    void open(String url ,int decodeType);

    /**
     * 开始播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 释放
     */
    void release();

    long getTotalTime();

    long getCurrentTime();

    void seekTo(long mSeekToTime);

    /**
     * 是否在播放中
     */
    boolean isPlaying();

    void changeViewSize(int w, int h, boolean isExactSize);

    int getVideoWidth();

    int getVideoHeight();

    Bitmap getCurrentPlayBitmap();

}
