/*
 * Carries the values a payment needs, from app and province ids to the set-top box id, order id,
 * tv id and a key. The constructor fills six of them, and thirdUserId and userKey are set
 * afterward through chainable setters. DialogPay reads thirdUserId, stbId and provinceId from it
 * for silent login. Every getter returns "" for a null field, so readers never see null.
 */
package com.nornezo.iptv.pay.bean;

/**
 * 支付所需要的信息
 */
public class LivePayInfo {

    public String thirdUserId;             //用户的第三方账户id
    public String userKey;
    /**
     * Defaults to "1" unless setAccountType replaces it; setting null makes getAccountType return
     * "".
     */
    public String accountType = "1";
    public String appId;                   //应用id
    public String provinceId;             //省份id
    public String stbId;                   //机顶盒id
    public String spOrderId;        //第三方订单id
    public String tvId;
    public String key;                   //密钥

    public LivePayInfo(String appId, String provinceId, String stbId, String spOrderId, String tvId, String key) {
        this.appId = appId;
        this.provinceId = provinceId;
        this.stbId = stbId;
        this.spOrderId = spOrderId;
        this.tvId = tvId;
        this.key = key;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be used in a chain.
     */
    public void setAccountType(String type) {
        accountType = type;
    }

    public String getAccountType() {
        return accountType == null ? "" : accountType;
    }

    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public String getThirdUserId() {
        return thirdUserId == null ? "" : thirdUserId;
    }

    public String getUserKey() {
        return userKey == null ? "" : userKey;
    }

    public String getProvinceId() {
        return provinceId == null ? "" : provinceId;
    }

    public String getStbId() {
        return stbId == null ? "" : stbId;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getTvId() {
        return tvId == null?"":tvId;
    }

    public String getSpOrderId() {
        return spOrderId == null?"":spOrderId;
    }

    /**
     * Each set method returns this, so calls chain, e.g. new
     * LivePayInfo(...).setThirdUserId(id).setUserKey(k).
     */
    public LivePayInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public LivePayInfo setProvinceId(String provinceId) {
        this.provinceId = provinceId;
        return this;
    }

    public LivePayInfo setStbId(String stbId) {
        this.stbId = stbId;
        return this;
    }

    public LivePayInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public LivePayInfo setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
        return this;
    }

    public LivePayInfo setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    public LivePayInfo setTvId(String tvId) {
        this.tvId = tvId;
        return this;
    }

    public LivePayInfo setSpOrderId(String spOrderId) {
        this.spOrderId = spOrderId;
        return this;
    }
}
