/*
 * Request holder carrying one channel value, which the constructor sets.
 */
package com.nornezo.authsdk.entity;

public class SohuPlanBean {
    public SohuPlanBean(String thirdChannel) {
        this.thirdChannel = thirdChannel;
    }

    public String thirdChannel;

}
