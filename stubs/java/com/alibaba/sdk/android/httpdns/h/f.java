/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: runs a request on the worker and reports to its callback.
 */
package com.alibaba.sdk.android.httpdns.h;

public class f<T> implements Runnable {
    private final d request;
    private final i<T> callback;

    public f(d request, i<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            T result = (T) request.a();
            if (callback != null) {
                callback.onSuccess(result);
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.onFail(t);
            }
        }
    }
}
