/*
 * Holds the result of an IP lookup: a numeric code, a description and a nested params object with
 * the IP, province id, region, province, city and a success flag stored as text. The outer getters
 * read through params and return an empty string when params or the field is null, so callers
 * never get null strings. The no-argument constructor leaves every field empty for later filling,
 * while the three-argument one builds a ready result with code 0.
 */
package com.nornezo.iptv.bean;

import android.text.TextUtils;

public class IPBean {

    public int code;
    public String desc;
    public ParamsBean params;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc==null?"":desc;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getIp(){
        return params!=null?params.getIp():"";
    }

    public String getRegion(){
        return params!=null?params.getRegion():"";
    }

    public String getProvinceId(){
        return params!=null?params.getProvinceId():"";
    }

    /**
     * Success needs params to be present and isSuccess to equal the exact string "true", so a null
     * params, a null flag or "TRUE" all give false.
     */
    public boolean isSuccess() {
        return params!=null && TextUtils.equals(params.isSuccess,"true");
    }

    /**
     * Region is rewritten only when province or city is non-empty: province A with city B gives
     * "A-B", and province A alone gives "A"; when both are empty, the existing region is kept.
     */
    public void tryUpdateRegion(){
        if(params!=null){
            if(!TextUtils.isEmpty(params.getProvince()) && !TextUtils.isEmpty(params.getCity())){
                params.region = params.getProvince() + "-" + params.getCity();
            }else{
                if(!TextUtils.isEmpty(params.getProvince())){
                    params.region = params.getProvince();
                }else if(!TextUtils.isEmpty(params.getCity())){
                    params.region = params.getCity();
                }
            }
        }
    }

    public IPBean(String ip, String region, String provinceId) {
        this.code = 0;
        this.desc = "直接生成";
        this.params = new ParamsBean();
        params.ip = ip;
        params.region = region;
        params.provinceId = provinceId;
    }

    public IPBean() {
    }

    public static class ParamsBean {

        public String isSuccess;
        public String ip;
        public String provinceId;
        public String region;
        public String province;
        public String city;

        public String getProvince() {
            return province==null?"":province;
        }

        public String getCity() {
            return city==null?"":city;
        }

        public String getIp() {
            return ip==null?"":ip;
        }

        public String getProvinceId() {
            return provinceId==null?"":provinceId;
        }

        public String getRegion() {
            return region==null?"":region;
        }
    }
}
