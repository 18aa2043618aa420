package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.ObjectBase;

/**
 * A plan's or resource's price as the UPM price query answers it: the current and the original
 * price, with the answer's code and description.
 */
public class PriceInfo extends ObjectBase {
    public int code;
    public String description;
    public String resourceId;
    public double price;
    public double originalPrice;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
}
