/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: the extra query parameters of service requests (session id, network type).
 */
package com.alibaba.sdk.android.httpdns.e;

import java.util.UUID;

public class d {
    private static final String SESSION = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    public static String netType = "unknown";

    public static String e() {
        return "&sid=" + SESSION;
    }

    public static String f() {
        return "&net=" + netType;
    }

    /** No signing secret in this build: nothing more is added. */
    public static String g() {
        return "";
    }
}
