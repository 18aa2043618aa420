/*
 * Flat form of one request-result report that adds its own fields to those of
 * BaseReportedParameter, as PlayerReportedParameter does. Every field except rt is a String, so an
 * unset field reads null while rt reads 0.
 */
package com.obsavio.live.mvp.model.parameter;

/** Request-result report (see PlayerReportedUtils). */
public class ApiReportedParameter extends BaseReportedParameter {
    private String z;
    private String s;
    private String h;
    private String l;
    private String ip;
    private String a;
    private String t;
    private String uvip;
    /**
     * time is text, not a number, so it carries whatever format the caller writes into it.
     */
    private String time;
    private String f;
    private String net;
    private String e;
    /**
     * rt is a primitive long, so it can never be absent, and 0 cannot be told apart from a value
     * that was never set.
     */
    private long rt;

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getUvip() {
        return uvip;
    }

    public void setUvip(String uvip) {
        this.uvip = uvip;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public long getRt() {
        return rt;
    }

    public void setRt(long rt) {
        this.rt = rt;
    }
}
