/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: parses the answer of the request it wraps.
 */
package com.alibaba.sdk.android.httpdns.h;

public class c<T> extends d {
    private final d inner;
    private final j<T> parser;

    public c(d inner, j<T> parser) {
        this.inner = inner;
        this.parser = parser;
    }

    @Override
    public Object a() throws Exception {
        return parser.a((String) inner.a());
    }

    @Override
    public d request() {
        return inner.request();
    }
}
