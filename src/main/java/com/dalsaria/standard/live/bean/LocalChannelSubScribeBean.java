/*
 * Plain holder of one subscription's channelId and epgId strings; both start null and change only
 * through the setters, which check nothing.
 */
package com.dalsaria.standard.live.bean;

/**
 * A programme the user subscribed to (GET /user/sublist).
 */
public class LocalChannelSubScribeBean {
    private String channelId;
    private String epgId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }
}
