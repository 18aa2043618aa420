package com.obsavio.live.mvp.model.parameter;

/** AAA form: data is the JSON of a data parameter, sign its HMAC (HMac256Utils). */
public class AAAParameter {
    private String data;
    private String sign;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
