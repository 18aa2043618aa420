/*
 * Public-field holder for an account and token result. getAccount returns an empty string instead
 * of null.
 */
package com.nornezo.authsdk.entity;

public class MiguYoukuInfo {
    public int code;

    public String description;
    public String account;
    public String access_token;
    public String ytid;
    public long timeStamp;

    public String getAccount(){
        return account==null?"":account;
    }
}
