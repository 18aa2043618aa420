/*
 * Holds a third-party user id and a box id; the setters return this for chaining, and the getters
 * return the raw fields, which may be null.
 */
package com.nornezo.iptv.bean;

public class LoginInfoBean {

    public String thirdUserId;
    public String stbId;

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getStbId() {
        return stbId;
    }

    public LoginInfoBean setStbId(String stbId) {
        this.stbId = stbId;
        return this;
    }

    public LoginInfoBean setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
        return this;
    }
}
