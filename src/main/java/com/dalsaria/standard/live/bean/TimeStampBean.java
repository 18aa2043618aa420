package com.dalsaria.standard.live.bean;

/**
 * Server clock (POST /publics/timestamp), in seconds.
 */
public class TimeStampBean {
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
