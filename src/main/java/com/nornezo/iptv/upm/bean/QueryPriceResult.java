/*
 * Models a price query response whose data object holds resource, account, order-state, callback
 * URL and expiry fields. checkParams treats any response that has a data object as valid, without
 * inspecting its fields.
 */
package com.nornezo.iptv.upm.bean;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class QueryPriceResult extends NetworkCodeAndMsg {

    public DataBean data;
    public int tl;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean checkParams() {
        return data!=null;
    }

    public static class DataBean {

        public String resourceId;
        public int    thirdEnquiry;
        public String account;
        public String respUrl;
        public String isOrder;
        public String expireTime;

        public String getExpireTime() {
            return expireTime==null?"":expireTime;
        }

        public String getIsOrder() {
            return isOrder==null?"":isOrder;
        }

        /**
         * Unlike the neighbouring getters, the resource id and account getters can return null.
         */
        public String getResourceId() {
            return resourceId;
        }

        public String getAccount() {
            return account;
        }

        public String getRespUrl() {
            return respUrl==null?"":respUrl;
        }
    }
}
