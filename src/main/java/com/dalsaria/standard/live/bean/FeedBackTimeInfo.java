/*
 * Pairs a feedback content string with a long named requestTimeZone. They default to null and 0
 * until set.
 */
package com.dalsaria.standard.live.bean;

public class FeedBackTimeInfo {
    private long requestTimeZone;
    private String content;

    public long getRequestTimeZone() {
        return requestTimeZone;
    }

    public void setRequestTimeZone(long requestTimeZone) {
        this.requestTimeZone = requestTimeZone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
