package com.dalsaria.standard.live.bean;

/**
 * Login token returned by a successful poll.
 */
public class UserToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
