/*
 * Plain public-field holder for a user record with a status code and description, site, user key,
 * account, token and type. Modify and create times are longs, while expireTime is kept as a
 * string.
 */
package com.nornezo.authsdk.entity;

public class HisenseUserInfo {
    public int code;
    public String description;
    public String siteId;
    public String userKey;
    public String account;
    public String token;
    public String accountType;
    public long modifyTime;
    public String expireTime;
    public long createTime;
}
