/*
 * Price details held as strings, namely a marked price, a price and a vip value; each getter
 * returns an empty string for null.
 */
package com.nornezo.iptv.bean;

public class PriceInfoBean {

    public String markprice;
    public String price;
    public String vip;

    public String getMarkprice() {
        return markprice==null?"":markprice;
    }

    public String getPrice() {
        return price==null?"":price;
    }

    public String getVip() {
        return vip==null?"":vip;
    }
}
