package com.dalsaria.standard.live.bean;

/**
 * Login QR code (GET /user/qrcode): url to show, ticket or key to poll with, poll interval and window in seconds.
 */
public class LoginCodeBean {
    private String url;
    private String ticket;
    private String key;
    private long pollingTime;
    private long pollingAllTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getPollingTime() {
        return pollingTime;
    }

    public void setPollingTime(long pollingTime) {
        this.pollingTime = pollingTime;
    }

    public long getPollingAllTime() {
        return pollingAllTime;
    }

    public void setPollingAllTime(long pollingAllTime) {
        this.pollingAllTime = pollingAllTime;
    }
}
