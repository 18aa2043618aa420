/*
 * Plain holder of seventeen string fields that together make up one report; each field has a
 * matching getter and setter, nothing is validated or derived, and any field left unset stays
 * null.
 */
package com.dalsaria.standard.live.bean;

/**
 * The fields of one data report (boot, watch, collect).
 */
public class ReportDataDetailBean {
    /**
     * Every value, times, ids and durations included, is a String; nothing here parses or converts
     * it.
     */
    private String action;
    private String aid;
    /**
     * Field and accessor names keep their underscores (aid_name with getAid_name and setAid_name);
     * renaming either side changes the key that a name-based JSON mapping reads or writes.
     */
    private String aid_name;
    private String cid;
    private String cid_name;
    /**
     * create_time, devaddtime and playaddtime are three independent strings; nothing here relates
     * them or fixes their format.
     */
    private String create_time;
    private String devaddtime;
    private String devboot_id;
    private String function;
    /**
     * init_ispause is a String, not a boolean, so a flag value is kept as whatever text was set.
     */
    private String init_ispause;
    private String model;
    private String play_id;
    private String playaddtime;
    /**
     * video_duration is text as well; nothing here checks that it holds a number or fixes its
     * unit.
     */
    private String video_duration;
    private String video_id;
    private String video_name;
    /**
     * video_type is free text; no set of allowed values is enforced here.
     */
    private String video_type;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAid_name() {
        return aid_name;
    }

    public void setAid_name(String aid_name) {
        this.aid_name = aid_name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid_name() {
        return cid_name;
    }

    public void setCid_name(String cid_name) {
        this.cid_name = cid_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDevaddtime() {
        return devaddtime;
    }

    public void setDevaddtime(String devaddtime) {
        this.devaddtime = devaddtime;
    }

    public String getDevboot_id() {
        return devboot_id;
    }

    public void setDevboot_id(String devboot_id) {
        this.devboot_id = devboot_id;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getInit_ispause() {
        return init_ispause;
    }

    public void setInit_ispause(String init_ispause) {
        this.init_ispause = init_ispause;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlay_id() {
        return play_id;
    }

    public void setPlay_id(String play_id) {
        this.play_id = play_id;
    }

    public String getPlayaddtime() {
        return playaddtime;
    }

    public void setPlayaddtime(String playaddtime) {
        this.playaddtime = playaddtime;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }
}
