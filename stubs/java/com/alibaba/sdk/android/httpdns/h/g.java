/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: runs the request it wraps under a strategy (retry, address choice).
 */
package com.alibaba.sdk.android.httpdns.h;

public class g<T> extends d {
    private final d inner;
    private final a strategy;

    public g(d inner, a strategy) {
        this.inner = inner;
        this.strategy = strategy;
    }

    @Override
    public Object a() throws Exception {
        while (true) {
            strategy.before(inner.request());
            try {
                return inner.a();
            } catch (Exception e) {
                if (!strategy.retry(inner.request(), e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public d request() {
        return inner.request();
    }
}
