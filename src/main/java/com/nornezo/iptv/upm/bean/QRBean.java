/*
 * Request payload for a QR code: device, province and signature fields at the top level, with
 * order, user key and plan ids grouped under params.
 */
package com.nornezo.iptv.upm.bean;

public class QRBean {

    public ParamsBean params;

    public String provinceId;
    public String stbId;
    public String tvId;
    public String sign;

    public static class ParamsBean {
        public String spOrderId;
        public String userKey;
        public String planId;
    }


}
