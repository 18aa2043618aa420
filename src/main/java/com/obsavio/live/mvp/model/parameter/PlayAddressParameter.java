/*
 * Form of the play-address request, which PlayAddressModel turns into a map. The last two fields
 * take authTimestamp and playAuthSign from a LiveAAAEntity, so the live auth call must come before
 * this one.
 */
package com.obsavio.live.mvp.model.parameter;

/** GetPlayAddressByIdV2 form. */
public class PlayAddressParameter {
    private String videoId;
    private String videoType;
    /**
     * beginTime and endTime are Strings, so they travel in whatever text form the caller sets;
     * unset ones stay null.
     */
    private String beginTime;
    private String endTime;
    private String authTimestamp;
    private String playAuthSign;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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
