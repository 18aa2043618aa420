/*
 * Holds the common fields sent with every report, filled from fixed strings, Config values and
 * android.os.Build, and flattens itself into a map for use as request parameters. Each field has a
 * plain getter and setter. toMap goes through those getters, so a field added here or in a
 * subclass needs a getter to reach the map.
 */
package com.obsavio.live.mvp.model.parameter;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.obsavio.live.config.Config;

import java.util.LinkedHashMap;

/**
 * 上报接口公共参数
 */
public class BaseReportedParameter {
    private String p =      "DALSARIA";//盒子平台
    /**
     * Initializers run once per instance, so Config values are read when the object is built. An
     * object made before Config is filled keeps whatever Config held at that moment.
     */
    private String v =      Config.VERSION;//应用（客户端）版本
    private String u =      Config.USER_ID;//登录用户id
    private String sv =     Build.VERSION.RELEASE;//机卡系统版本
    private String mf =     Build.MANUFACTURER;//机卡设备厂商
    private String mod =    Build.MODEL;//机卡型号
    private String m =      Config.MAC;//机卡mac地址
    private String fv =     Config.PARENT_VERSION;//设备固件版本
    private String did =    Config.DID;//设备唯一id
    private String c =      "1";//客户端类型
    private String pt =     "3";//平台类型
    private String cv =     "20200331";//配置版本
    /**
     * 将对象转为map
     */
    public LinkedHashMap<String, Object> toMap() {
        // Round-trips through a fastjson string. Serialization uses the runtime class, so subclass
        // getters are included. By default fastjson skips null values, so a field left null, such
        // as an unset Config value, is missing from the map rather than mapped to null.
        return JSON.parseObject(JSON.toJSONString(this), LinkedHashMap.class);
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getFv() {
        return fv;
    }

    public void setFv(String fv) {
        this.fv = fv;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getCv() {
        return cv;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }
}
