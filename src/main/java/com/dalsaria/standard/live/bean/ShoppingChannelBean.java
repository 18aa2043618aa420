/*
 * Holds a channel id, a picture string and the request time of a shopping ad. The time is a long
 * that stays 0 until set, so 0 also means it was never set. toString prints all three fields, with
 * the two strings quoted.
 */
package com.dalsaria.standard.live.bean;

public class ShoppingChannelBean {
    private String channelId;
    private String pic;
    /**
     *  购物广告的请求时间
     */
    private long shoppingAdRequestTime;

    public long getShoppingAdRequestTime() {
        return shoppingAdRequestTime;
    }

    public void setShoppingAdRequestTime(long shoppingAdRequestTime) {
        this.shoppingAdRequestTime = shoppingAdRequestTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        return "ShoppingChannelBean{" +
                "channelId='" + channelId + '\'' +
                ", pic='" + pic + '\'' +
                ", shoppingAdRequestTime=" + shoppingAdRequestTime +
                '}';
    }
}
