/*
 * Models a user-expiry response. getExpireTime returns the data object's expiry string, or an
 * empty string when data is missing or the value is empty.
 */
package com.nornezo.iptv.upm.bean;

import android.text.TextUtils;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class UserExpiresResult extends NetworkCodeAndMsg {

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean data;
    public String getExpireTime(){
        return data != null && !TextUtils.isEmpty(data.expireTime) ? data.expireTime : "";
    }
    public static class DataBean{
        public String expireTime;
        public String packageId;
    }
}
