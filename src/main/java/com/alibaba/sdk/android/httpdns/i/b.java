/*
 * Holds a host string, a long timestamp, an array of ips and a matching array of ttls, and hands
 * the arrays and timestamp back through getters that return the stored references. The
 * three-argument constructor stamps the record with the current wall-clock time in milliseconds.
 */
package com.alibaba.sdk.android.httpdns.i;

public class b {
    private String f;
    private long f_4;
    private String[] c;
    private int[] e;

    public b(String host,
             long timestamp,
             String[] ips,
             int[] ttls) {
        this.f = host;
        this.f_4 = timestamp;
        this.c = ips;
        this.e = ttls;
    }

    public b(String host,
             String[] ips,
             int[] ttls) {
        this(host, System.currentTimeMillis(), ips, ttls);
    }

    public int[] a() {
        return e;
    }

    public String[] a_6() {
        return c;
    }

    public long b() {
        return f_4;
    }

}
