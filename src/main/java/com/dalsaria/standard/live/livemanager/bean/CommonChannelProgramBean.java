/*
 * Holds one entry of the list that getProgramListByChannelId answers with. It is a plain mutable
 * bean whose setters store values without any check.
 */
package com.dalsaria.standard.live.livemanager.bean;

/**
 * One programme of a channel's guide: times in ms, status 0 future / 1 now / 2 past, isreplay "0" when it cannot be played back, isSub 1 when subscribed.
 */
public class CommonChannelProgramBean {
    /**
     * Ties the entry back to its channel, since the guide is requested per channel id.
     */
    private String channelId;
    private String epgId;
    private String name;
    /**
     * Both stamps are long values that read 0 until set, so check for 0 before working out a
     * duration from them.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    /**
     * isreplay is text, not a boolean, so compare it with equals rather than ==.
     */
    private String isreplay;
    /**
     * status and isSub are ints that default to 0. Per the class comment, 0 is the future status,
     * so an entry whose status was never set reads as a future programme.
     */
    private int status;
    private int isSub;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getIsreplay() {
        return isreplay;
    }

    public void setIsreplay(String isreplay) {
        this.isreplay = isreplay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsSub() {
        return isSub;
    }

    public void setIsSub(int isSub) {
        this.isSub = isSub;
    }
}
