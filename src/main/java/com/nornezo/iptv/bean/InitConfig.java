/*
 * Mutable flags plus an adcode, with setters that return this so calls can be chained, as in new
 * InitConfig().setVip(true).setAdcode(code); getAdcode returns an empty string in place of null.
 */
package com.nornezo.iptv.bean;

public class InitConfig {

    public boolean aid;
    //是否为vip
    public boolean vip;
    public String adcode;

    public String getAdcode() {
        return adcode==null?"":adcode;
    }

    public boolean isAid() {
        return aid;
    }

    public boolean isVip() {
        return vip;
    }

    public InitConfig setAdcode(String adcode) {
        this.adcode = adcode;
        return this;
    }

    public InitConfig setAid(boolean aid) {
        this.aid = aid;
        return this;
    }

    public InitConfig setVip(boolean vip) {
        this.vip = vip;
        return this;
    }
}
