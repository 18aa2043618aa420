/*
 * Stand-in for the Aliyun HTTPDNS service object. getIpByHostAsync answers from its cache and
 * otherwise starts a background lookup (GET http://httpdns.aliyuncs.com/{account}/d?host=..,
 * answer {"host":..,"ips":[..],"ttl":..}) and returns null, as the real SDK does.
 */
package com.alibaba.sdk.android.httpdns;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    private final String accountId;
    private final Map<String, String> ips = new ConcurrentHashMap<>();
    private final Map<String, Long> expires = new ConcurrentHashMap<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private boolean expiredIPEnabled;
    private boolean cachedIPEnabled;
    private boolean logEnabled;

    HttpDnsService(String accountId) {
        this.accountId = accountId;
    }

    public void setExpiredIPEnabled(boolean enabled) {
        expiredIPEnabled = enabled;
    }

    public void setCachedIPEnabled(boolean enabled) {
        // This stub stores the flag but never reads it, so resolved addresses live only in memory
        // and are lost on restart, unlike the real SDK, where this setting keeps IPs in a local
        // cache.
        cachedIPEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public String getIpByHostAsync(final String host) {
        String ip = ips.get(host);
        Long expiry = expires.get(host);
        if (ip != null && (expiredIPEnabled || expiry == null || expiry > System.currentTimeMillis())) {
            return ip;
        }
        if (pending.add(host)) {
            Thread t = new Thread(() -> {
                try {
                    resolve(host);
                } finally {
                    pending.remove(host);
                }
            }, "httpdns-" + host);
            t.setDaemon(true);
            t.start();
        }
        return null;
    }

    private void resolve(String host) {
        try {
            URL url = new URL("http://httpdns.aliyuncs.com/" + accountId + "/d?host=" + URLEncoder.encode(host, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject json = JSONObject.parseObject(out.toString("UTF-8"));
            JSONArray list = json.getJSONArray("ips");
            if (list != null && !list.isEmpty()) {
                ips.put(host, list.getString(0));
                expires.put(host, System.currentTimeMillis() + json.getLongValue("ttl") * 1000L);
            }
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
        }
    }
}
