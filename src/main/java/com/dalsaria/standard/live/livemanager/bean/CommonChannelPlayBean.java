/*
 * Serializable holder for one resolved play request. getPlayUrl in CommonEpgApiTools fills the
 * channel, play type, category and time-shift bounds from the request, adds the URL it resolved,
 * and hands the bean to the caller's callback.
 */
package com.dalsaria.standard.live.livemanager.bean;

import java.io.Serializable;

public class CommonChannelPlayBean implements Serializable {
    private String channelId;
    private String playType;
    /**
     * 播放地址
     */
    private String playUrl;
    /**
     * getPlayUrl never sets this, so a bean built there carries 0.
     */
    private int tryTimes;

    private String cateId;

    /**
     * Both bounds are copied unchanged from the request's getBtime and getEtime, not from the
     * server response.
     */
    private long bTimeShift;
    private long eTimeShift;

    /**
     * getPlayUrl never sets this, so it stays null there.
     */
    private String epgId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * The accessor names differ in case: getBTimeShift here, but geteTimeShift for the end bound.
     */
    public long getBTimeShift() {
        return bTimeShift;
    }

    public void setBTimeShift(long bTimeShift) {
        this.bTimeShift = bTimeShift;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public long geteTimeShift() {
        return eTimeShift;
    }

    public void seteTimeShift(long eTimeShift) {
        this.eTimeShift = eTimeShift;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }
}
