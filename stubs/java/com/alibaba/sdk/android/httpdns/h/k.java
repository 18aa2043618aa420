/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: gives the wrapped request a total number of attempts.
 */
package com.alibaba.sdk.android.httpdns.h;

public class k<T> extends d {
    private final d inner;
    private final int attempts;

    public k(d inner, int attempts) {
        this.inner = inner;
        this.attempts = Math.max(1, attempts);
    }

    @Override
    public Object a() throws Exception {
        Exception last = null;
        for (int n = 0; n < attempts; n++) {
            try {
                return inner.a();
            } catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public d request() {
        return inner.request();
    }
}
