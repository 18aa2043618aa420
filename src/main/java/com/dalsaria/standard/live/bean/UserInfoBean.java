/*
 * Plain holder of the logged-in user's fields. Nothing here combines isVip and vetime into a
 * membership status, so a reader has to check both.
 */
package com.dalsaria.standard.live.bean;

/**
 * The logged-in user (GET /user/info): isVip 1 for a member, vetime the membership end in seconds.
 */
public class UserInfoBean {
    private String id;
    private String userId;
    private String nickname;
    private String logo;
    /**
     * Primitive int, so an answer without isVip leaves it at 0, which is not the member value 1.
     */
    private int isVip;
    /**
     * vetime counts seconds; multiply it by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    private long vetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public long getVetime() {
        return vetime;
    }

    public void setVetime(long vetime) {
        this.vetime = vetime;
    }
}
