/*
 * A mutable parameter holder for the subscribe call. It holds the category, channel and programme
 * ids and names, the start time, and two int flags, with no checks on any value.
 */
package com.dalsaria.standard.live.http.request;

/**
 * Subscribe (or, with isCancel 1, unsubscribe) a programme: GET /user/sub. confirm 1 resends after
 * the server asked to confirm (code 106).
 */
public class SubscribeChannelRequest {
    private String cateId;
    private String channelId;
    private String channelName;
    private String epgId;
    private String epgName;
    private long startTime;
    /**
     * 0 by default; set to 1 only when repeating the request after the server's confirmation code.
     */
    private int confirm;
    /**
     * An int flag, 0 by default, so a new request subscribes unless setCancel(1) is called.
     */
    private int isCancel;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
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

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    /**
     * Returns the int flag, not a boolean, and pairs with setCancel.
     */
    public int isCancel() {
        return isCancel;
    }

    public void setCancel(int isCancel) {
        this.isCancel = isCancel;
    }
}
