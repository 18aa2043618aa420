package com.nornezo.authsdk.entity;

/**
 * A plan's price as the UPM price query answers it: the current and the original price.
 */
public class PriceInfo {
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
