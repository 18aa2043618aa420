/*
 * Carries what a play-URL lookup needs beyond the user id from BaseRequest: the channel and
 * category, the programme, the kind of play and a time window.
 */
package com.dalsaria.standard.live.livemanager.request;

/**
 * Play URL request: playType "3" live, "1" playback, "2" time shift; btime/etime in ms.
 */
public class LivePlayUrlRequest extends BaseRequest {
    private String channelId;
    private String cateId;
    private String epgId;
    /**
     * playType is text, so compare it with equals; for example, "3".equals(type) tests for live.
     */
    private String playType;
    /**
     * btime and etime default to 0. For a one-hour window, etime is btime plus 3,600,000.
     */
    private long btime;
    private long etime;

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

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public long getBtime() {
        return btime;
    }

    public void setBtime(long btime) {
        this.btime = btime;
    }

    public long getEtime() {
        return etime;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }
}
