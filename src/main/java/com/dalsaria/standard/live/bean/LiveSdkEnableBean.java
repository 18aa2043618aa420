package com.dalsaria.standard.live.bean;

/**
 * The live SDK's switch (GET /publics/sdkenable): "0" disabled, anything else enabled.
 */
public class LiveSdkEnableBean {
    private String enable;

    public String isEnable() {
        return enable;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
