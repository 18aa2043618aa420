/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: the callback of a request run in the background.
 */
package com.alibaba.sdk.android.httpdns.h;

public interface i<T> {
    void onSuccess(T result);

    void onFail(Throwable error);
}
