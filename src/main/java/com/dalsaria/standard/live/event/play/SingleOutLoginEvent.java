package com.dalsaria.standard.live.event.play;

/**
 * The user was logged out elsewhere (403 from the API host, or the push "login").
 */
public class SingleOutLoginEvent {
    private String msg;

    public SingleOutLoginEvent() {
    }

    public SingleOutLoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
