/*
 * Plain public-field holder for a plan price result with a status, a plan id, both prices and
 * remaining free watch time.
 */
package com.nornezo.authsdk.entity;

public class PriceByHotelIdInfo {
    public int code;
    public String description;
    public String planId;
    public double price;
    public double originalPrice;
    public long remainingFreeWatchTime;
}
