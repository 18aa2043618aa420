package com.ixrevan.living.sdk;

/**
 * The SDK's parameters: what LivingSdkImp copies from InitParams and the device, plus the suid and
 * token the auth call returns. RequestBuilder reads it through AppVersion.info.
 */
public class AuthInfo {
    public boolean isVip;
    public String accountId;
    public String appId;
    public String appSecret;
    public String pType;
    public String sn;
    public String deviceId;
    public String wifiMac;
    public String wiredMac;
    public String channel;
    public String ip;
    public String model;
    public String osVersion;
    public String versionCode;
    public String packageName;
    public String apiVersion;
    public int sdkVersionCode;
    public String sdkVersionName;
    public String suid;
    public String token;

    @Override
    public String toString() {
        return "AuthInfo{accountId=" + accountId + ", isVip=" + isVip + ", appId=" + appId
                + ", pType=" + pType + ", sn=" + sn + ", deviceId=" + deviceId
                + ", wifiMac=" + wifiMac + ", wiredMac=" + wiredMac + ", channel=" + channel
                + ", ip=" + ip + ", model=" + model + ", osVersion=" + osVersion
                + ", packageName=" + packageName + ", versionCode=" + versionCode
                + ", sdkVersion=" + sdkVersionName + "(" + sdkVersionCode + "), suid=" + suid + "}";
    }
}
