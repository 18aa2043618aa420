package com.obsavio.live.mvp.model.entity;

/** Live auth: type "pass" (rights), "half" (trial, tryTimes) or other (none); the stamp and sign go to the play-address call. */
public class LiveAAAEntity {
    private String type;
    private int tryTimes;
    private String authTimestamp;
    private String playAuthSign;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    public String getAuthTimestamp() {
        return authTimestamp;
    }

    public void setAuthTimestamp(String authTimestamp) {
        this.authTimestamp = authTimestamp;
    }

    public String getPlayAuthSign() {
        return playAuthSign;
    }

    public void setPlayAuthSign(String playAuthSign) {
        this.playAuthSign = playAuthSign;
    }
}
