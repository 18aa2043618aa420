/*
 * Adds two string fields to BaseAAADataParameter, each starting as an empty string instead of null
 * and reached through a plain getter and setter.
 */
package com.obsavio.live.mvp.model.parameter;

public class LiveAAADataParameter extends BaseAAADataParameter {

    private String tv_channel = "";//直播名称
    private String videoType =  "";//区分点播还是直播的字段；


    public String getTv_channel() {
        return tv_channel;
    }

    public void setTv_channel(String tv_channel) {
        this.tv_channel = tv_channel;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
