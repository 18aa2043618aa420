/*
 * Models a login response on the shared code-and-message base, holding a user key nested inside a
 * data object.
 */
package com.nornezo.iptv.upm.bean;

import android.text.TextUtils;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class LoginResult extends NetworkCodeAndMsg {


    public static class DataBean {

        public String userKey;


        public String getUserKey() {
            return userKey == null ? "" : userKey;
        }

        public void setUserKey(String userKey) {
            this.userKey = userKey;
        }
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public boolean checkParams() {
        // A response is valid only with a non-empty key. getUserKey turns a missing data object or
        // a null key into an empty string, so a bad response fails this check instead of throwing.
        return !TextUtils.isEmpty(getUserKey());
    }

    public DataBean data;
    public int tl;

    public int getTl() {
        return tl;
    }

    public String getUserKey() {
        return data != null ? data.getUserKey() : "";
    }
}
