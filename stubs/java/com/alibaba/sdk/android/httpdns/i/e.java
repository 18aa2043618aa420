/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: the region-update answer: the service addresses of the region.
 */
package com.alibaba.sdk.android.httpdns.i;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class e {
    public final boolean enabled;
    public final String[] serverIps;
    public final String[] serverIpv6s;

    public e(boolean enabled, String[] serverIps, String[] serverIpv6s) {
        this.enabled = enabled;
        this.serverIps = serverIps;
        this.serverIpv6s = serverIpv6s;
    }

    /** {"enable":true,"service_ip":[..],"service_ipv6":[..]} */
    public static e a(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        return new e(json.optBoolean("enable", true), list(json.optJSONArray("service_ip")),
                list(json.optJSONArray("service_ipv6")));
    }

    private static String[] list(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int n = 0; n < out.length; n++) {
            out[n] = array.optString(n);
        }
        return out;
    }
}
