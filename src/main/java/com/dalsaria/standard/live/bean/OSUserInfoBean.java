/*
 * Holds user profile fields and an osToken, all set and read through plain accessors with no
 * checks. birthday is an Integer rather than an int, so it can be null. The other fields are
 * Strings.
 */
package com.dalsaria.standard.live.bean;

public class OSUserInfoBean {

    private String headimgUrl;
    /**
     * Boxed, so it stays null when unset; unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer birthday;
    private String mobile;
    private String nickname;
    private String osToken;

    private String id;

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public Integer getBirthday() {
        return birthday;
    }

    public void setBirthday(Integer birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOsToken() {
        return osToken;
    }

    public void setOsToken(String osToken) {
        this.osToken = osToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
