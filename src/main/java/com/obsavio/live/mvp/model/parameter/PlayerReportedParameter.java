/*
 * Form of one player report, sent by PlayerReportedModel through toMap() to the log URL. It adds
 * these fields to BaseReportedParameter's, and its setters store values without checks.
 */
package com.obsavio.live.mvp.model.parameter;

/** Player report (see PlayerReportedUtils). */
public class PlayerReportedParameter extends BaseReportedParameter {
    /**
     * f and r are ints and lvl is a long, so when unset they read 0, while the String fields read
     * null.
     */
    private int f;
    private int r;
    private long lvl;
    private String h;
    private String l;
    private String e;
    private String uvip;
    private String t;
    private String o;
    private String net;

    public int getF() {
        return f;
    }

    public void setF(int f) {
        this.f = f;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public long getLvl() {
        return lvl;
    }

    public void setLvl(long lvl) {
        this.lvl = lvl;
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

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getUvip() {
        return uvip;
    }

    public void setUvip(String uvip) {
        this.uvip = uvip;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
