package com.dalsaria.standard.live.livemanager.request;

/**
 * Base of the live-SDK requests: the user they are made for.
 */
public class BaseRequest {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
