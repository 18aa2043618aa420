/*
 * Serializable record of one channel's trial viewing: the channel id, a trial timestamp, a played
 * duration and a finished flag. Each field has a plain getter and setter with no checks or
 * defaults beyond Java's (0, null, false).
 */
package com.dalsaria.standard.live.livemanager.bean;

import java.io.Serializable;

/**
 * 试看频道记录
 */
public class TryChannelBean implements Serializable{
    /**
     * 记录试看时间
     */
    private long tryTime;
    /**
     * 记录频道id
     */
    private String channelId;
    /**
     * 记录是否试看完毕
     */
    private boolean isTryFinish;

    /**
     * 记录已经播放了多久
     */
    private long havePlayTime;

    /**
     * tryTime and havePlayTime are raw longs, and nothing here fixes their unit.
     */
    public long getTryTime() {
        return tryTime;
    }

    public void setTryTime(long tryTime) {
        this.tryTime = tryTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isTryFinish() {
        return isTryFinish;
    }

    /**
     * The boolean pair is isTryFinish and setTryFinish; the setter writes the isTryFinish field
     * directly.
     */
    public void setTryFinish(boolean tryFinish) {
        isTryFinish = tryFinish;
    }

    public long getHavePlayTime() {
        return havePlayTime;
    }

    public void setHavePlayTime(long havePlayTime) {
        this.havePlayTime = havePlayTime;
    }
}
