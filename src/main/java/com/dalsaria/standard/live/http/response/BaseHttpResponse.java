/*
 * A generic holder of one API reply: the status code, its message, a payload of type T and the
 * server time. It is filled through setters with no checks of its own, and the payload type T is
 * fixed by whoever declares the reply type.
 */
package com.dalsaria.standard.live.http.response;

/**
 * The API host's envelope: {code, msg, data, timeStamp}; code 0 is success, timeStamp in seconds.
 */
public class BaseHttpResponse<T> {
    /**
     * Compared with 0 for success; any other value signals a failure.
     */
    private int code;
    private String msg;
    private T data;
    private long timeStamp;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
