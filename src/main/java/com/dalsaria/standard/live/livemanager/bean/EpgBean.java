/*
 * Holds a programme's id, name and time span as a mutable bean. It mirrors
 * CommonChannelProgramBean's time stamps but names the title epgName rather than name.
 */
package com.dalsaria.standard.live.livemanager.bean;

/**
 * The programme a channel was opened on (playback) or is showing.
 */
public class EpgBean {
    private String epgId;
    private String epgName;
    /**
     * Both stamps default to 0 when unset, so a zero start or end means nothing was filled in.
     */
    private long startTimeStamp;
    private long endTimeStamp;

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
}
