/*
 * Plain public-field holder for a price result: a status code and description, both prices, a
 * resource id and the remaining free watch time.
 */
package com.nornezo.authsdk.entity;

public class HisensePriceInfo {
    public int code;
    public String description;
    public double originalPrice;
    public double price;
    public String resourceId;
    public long remainingFreeWatchTime;
}
