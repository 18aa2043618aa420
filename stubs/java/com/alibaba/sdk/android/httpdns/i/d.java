/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: moves a failed request to the next service address of the client.
 */
package com.alibaba.sdk.android.httpdns.i;

import com.alibaba.sdk.android.httpdns.h.a;

public class d implements a {
    private final com.alibaba.sdk.android.httpdns.d.d client;

    public d(com.alibaba.sdk.android.httpdns.d.d client) {
        this.client = client;
    }

    @Override
    public void before(com.alibaba.sdk.android.httpdns.h.d request) {
        request.ip = client.d();
    }

    @Override
    public boolean retry(com.alibaba.sdk.android.httpdns.h.d request, Exception failure) {
        return client.next();
    }
}
