/*
 * Values passed to SDK initialization: app credentials, account and VIP flag, device identifiers
 * such as MAC addresses, serial and device id, plus platform, channel, location and IP.
 */
package com.ixrevan.living.sdk.api.model;

/**
 * 初始化接口参数
 */
public class InitParams {
    public String appId;
    public String appSecret;
    public String accountId;
    public boolean isVip = false;
    public String wiredMac;
    public String wifiMac;
    public String btMac;
    public String deviceId;
    public String sn;
    public String pType;
    public String channel;
    public String pLocation;
    public String ip;
}
