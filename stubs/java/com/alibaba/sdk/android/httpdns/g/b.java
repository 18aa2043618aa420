/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: per-account request settings (how often a failed request is retried).
 */
package com.alibaba.sdk.android.httpdns.g;

import java.util.HashMap;
import java.util.Map;

public class b {
    private static final Map<String, b> ACCOUNTS = new HashMap<>();
    public final String accountId;
    public int retries = 1;

    private b(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized b a(String accountId) {
        b config = ACCOUNTS.get(accountId);
        if (config == null) {
            config = new b(accountId);
            ACCOUNTS.put(accountId, config);
        }
        return config;
    }
}
