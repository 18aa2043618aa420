package com.dalsaria.standard.live.bean;

/**
 * Relocation push: isTrue 1 when the new location is allowed.
 */
public class SubscribeLocationBean {
    private int isTrue;

    public int isTrue() {
        return isTrue;
    }

    public int getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }
}
