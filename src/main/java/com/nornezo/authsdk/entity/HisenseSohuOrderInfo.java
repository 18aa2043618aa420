/*
 * Plain public-field holder for an order result with an order key, a status code and a
 * description.
 */
package com.nornezo.authsdk.entity;

public class HisenseSohuOrderInfo {
    public String cmsOrderKey;
    public String description;
    public int code;

}
