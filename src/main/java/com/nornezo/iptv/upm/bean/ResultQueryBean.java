/*
 * Models a location lookup response carrying an IP, a province id and province and city names. The
 * getters turn a missing data object or empty fields into empty strings, and getRegion merges
 * province and city into one label.
 */
package com.nornezo.iptv.upm.bean;

import android.text.TextUtils;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class ResultQueryBean extends NetworkCodeAndMsg {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getIp() {
        return data != null && !TextUtils.isEmpty(data.ip) ? data.ip : "";
    }

    public String getProvinceId() {
        return data != null && !TextUtils.isEmpty(data.provinceId) ? data.provinceId : "";
    }

    public String getRegion() {
        // Builds "province-city" when both names are present, otherwise whichever one is
        // non-empty, otherwise an empty string. For example, province "A" with a null city gives
        // "A", and both present give "A-B".
        String region = "";
        if (data != null) {
            String province = data.province;
            String city = data.city;
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                region = province + "-" + city;
            } else if (!TextUtils.isEmpty(province)) {
                region = province;
            } else if (!TextUtils.isEmpty(city)) {
                region = city;
            }
        }
        return region;
    }

    public static class DataBean {
        public String city;
        public String ip;
        public String partnerCode;
        public String province;
        public String provinceId;

    }
}
