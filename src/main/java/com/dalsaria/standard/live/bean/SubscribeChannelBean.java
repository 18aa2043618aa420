/*
 * Holds one subscribed programme as five strings plus a long start time; the fields change only
 * through setters, and nothing is validated, so unset strings stay null.
 */
package com.dalsaria.standard.live.bean;

/**
 * A subscribed programme (GET /user/sub answer, and the push when it starts).
 */
public class SubscribeChannelBean {
    private String channelId;
    private String cateId;
    private String channelName;
    private String epgId;
    private String epgName;
    /**
     * Primitive long, so a start time that was never set reads as 0 rather than null; a reader
     * cannot tell a missing value from zero.
     */
    private long startTime;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public String getEpgName() {
        return epgName;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
