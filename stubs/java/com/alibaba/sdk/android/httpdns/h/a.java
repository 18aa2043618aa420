/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: the strategy a decorated request consults around each attempt.
 */
package com.alibaba.sdk.android.httpdns.h;

public interface a {
    /** Before an attempt (may change the request). */
    void before(d request);

    /** After a failed attempt: whether to try again. */
    boolean retry(d request, Exception failure);
}
