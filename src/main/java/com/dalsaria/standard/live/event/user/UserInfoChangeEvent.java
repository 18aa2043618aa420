/*
 * Reports a change to user info, with an optional login state code and the UserInfoBean involved.
 */
package com.dalsaria.standard.live.event.user;

import com.dalsaria.standard.live.bean.UserInfoBean;

/**
 * 用户信息变化事件
 */
public class UserInfoChangeEvent {

    /**
     * Login state codes 7 and 8 stored in loginState; no other code is declared.
     */
    public static final int USER_OUT_LOGIN = 7;
    public static final int USER_INT_LOGIN = 8;

    private int loginState;
    private UserInfoBean userInfoBean;

    public UserInfoChangeEvent(int loginState, UserInfoBean userInfoBean) {
        this.loginState = loginState;
        this.userInfoBean = userInfoBean;
    }

    /**
     * Leaves loginState at 0, which matches neither USER_OUT_LOGIN nor USER_INT_LOGIN, so
     * receivers can't tell a login change from this event.
     */
    public UserInfoChangeEvent(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }
}
