/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: turns an answer body into its result.
 */
package com.alibaba.sdk.android.httpdns.h;

import org.json.JSONException;

public interface j<T> {
    T a(String body) throws JSONException;
}
