/*
 * Models a payment QR-code response whose useful values sit two levels deep, under data and then
 * params. Each getter walks that chain and falls back to an empty string, or to 0 for the code
 * lifetime, when any link is null. Callers of the getters therefore need no null checks of their
 * own.
 */
package com.nornezo.iptv.upm.bean;

public class PayQRResultBean {

    public DataBean data;

    public int code;

    public static class DataBean {

        public int code;
        public String description;
        public ParamsBean params;

        public static class ParamsBean {

            public int qrCodeTtl;
            public String qrCodeUrl;
            public String uid;
        }
    }
    public String getQrCodeUrl(){
        if(data != null && data.params != null && data.params.qrCodeUrl != null){
            return data.params.qrCodeUrl;
        }
        return "";
    }
    public int getQrCodeTtl(){
        if(data != null && data.params != null){
            return data.params.qrCodeTtl;
        }
        return 0;
    }
    public String getDescription(){
        return data != null && data.description != null ? data.description : "";
    }

    public void setDescription(String description){
        // Does nothing when data is null, so a description set before any data object exists is
        // dropped.
        if(data != null) {
            data.description = description;
        }
    }
    public String getUid(){
        if(data != null && data.params != null && data.params.uid != null){
            return data.params.uid;
        }
        return "";
    }

}
