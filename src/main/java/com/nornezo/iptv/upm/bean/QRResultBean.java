/*
 * Models a QR-code response with null-safe getters over its data object, where missing text fields
 * read as empty strings.
 */
package com.nornezo.iptv.upm.bean;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class QRResultBean extends NetworkCodeAndMsg {

    public DataBean data;

    public int getIntexpireTime(){
        // A missing data object or a negative expiry yields the default of 60, while zero passes
        // through. For example, an expireTime of -5 gives 60 and an expireTime of 0 gives 0.
        if(data != null && data.expireTime >= 0){
            return data.expireTime;
        }
        return 60;
    }
    public String getquid(){
        if(data != null && data.quid != null){
            return data.quid;
        }
        return "";
    }
    public String getqrUrl(){
        if(data != null && data.qrUrl != null){
            return data.qrUrl;
        }
        return "";
    }
    public static class DataBean {

        public int expireTime;
        public String quid;
        public String qrUrl;
    }
}
