/*
 * Narrows a guide fetch to one channel and a time window, added on top of BaseRequest's user id.
 */
package com.dalsaria.standard.live.livemanager.request;

/**
 * Programme guide request of one channel between startTime and endTime (ms).
 */
public class LiveProgramListRequest extends BaseRequest {
    private String channelId;
    /**
     * A whole day spans 86,400,000 ms, so setting endTime to startTime + 86400000 requests one day
     * of guide.
     */
    private long startTime;
    private long endTime;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
