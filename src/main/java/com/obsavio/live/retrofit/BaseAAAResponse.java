/*
 * Envelope of AAA replies, where T is the payload type the caller names, such as StartAAAEntity in
 * StartAAAModel.
 */
package com.obsavio.live.retrofit;

/** AAA reply: success is err 0 with status "0000"; msg carries the data. */
public class BaseAAAResponse<T> {
    /**
     * err is a primitive, so a reply without it reads 0 here and only status tells success apart.
     */
    private int err;
    private String status;
    private String err_msg;
    private T msg;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }
}
