/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: retries a failed request as often as the account settings allow.
 */
package com.alibaba.sdk.android.httpdns.h;

import com.alibaba.sdk.android.httpdns.g.b;

public class e implements a {
    private final b account;
    private int left;

    public e(b account) {
        this.account = account;
        this.left = account.retries;
    }

    @Override
    public void before(d request) {
    }

    @Override
    public boolean retry(d request, Exception failure) {
        if (left-- > 0) {
            return true;
        }
        left = account.retries;
        return false;
    }
}
