/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: a plain GET to the service, answering the body text.
 */
package com.alibaba.sdk.android.httpdns.h;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {
    public String scheme;
    public String ip;
    public int port;
    public String path;
    public int timeout;

    protected d() {
    }

    public d(String scheme, String ip, int port, String path, int timeout) {
        this.scheme = scheme;
        this.ip = ip;
        this.port = port;
        this.path = path;
        this.timeout = timeout;
    }

    public String url() {
        return scheme + "://" + ip + (port > 0 ? ":" + port : "") + path;
    }

    /** Runs the request: the body text, or an exception for a failure or a non-200 answer. */
    public Object a() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The innermost request, whose address strategies may change. */
    public d request() {
        return this;
    }
}
