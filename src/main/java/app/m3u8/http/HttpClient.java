/*
 * Fetches a URL fully into memory with retries: the public getters funnel into get(), which opens
 * each attempt through open() and reads the body with readAll(). Every connection in flight sits
 * in RUNNING until its attempt ends. abort() empties that set from another thread, and get()
 * treats a missing connection as a signal to give up. open() is also public for callers that read
 * the stream themselves.
 */
package app.m3u8.http;

import app.m3u8.Log2;
import app.offline.stream.ResponseData;

import com.jaldelio.playProxy.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The proxy's HTTP GET: follows redirects, sends the user agent and user token set in Global,
 * retries a failed request up to retries more times, and fails on a status of 400 or more.
 * abort() breaks off every request still running (the manager thread's, when a play stops).
 */
public class HttpClient {
    /**
     * A concurrent set, so abort() can walk it while request threads add and remove their
     * connections; membership also tells get() whether its connection was aborted.
     */
    private static final Set<HttpURLConnection> RUNNING = new CopyOnWriteArraySet<>();

    public static String getString(String url, int timeout, int retries) throws IOException {
        // The body is decoded as UTF-8, whatever charset the response declares.
        return new String(get(url, timeout, retries).body, StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(String url, String token, int timeout, int retries) throws IOException {
        return get(url, token, timeout, retries).body;
    }

    public static ResponseData get(String url, int timeout, int retries) throws IOException {
        return get(url, Global.userTokenHttp, timeout, retries);
    }

    static ResponseData get(String url, String token, int timeout, int retries) throws IOException {
        IOException last = null;
        // Makes retries + 1 attempts, at least one: retries 2 gives attempts 0, 1 and 2, and a
        // negative value gives one.
        for (int i = 0; i <= Math.max(retries, 0); i++) {
            HttpURLConnection conn = null;
            try {
                conn = open(url, token, timeout);
                RUNNING.add(conn);
                ResponseData data = new ResponseData();
                data.contentType = conn.getContentType();
                try (InputStream in = conn.getInputStream()) {
                    data.body = readAll(in);
                }
                // length counts the bytes actually read, not the Content-Length header; the whole
                // body is in memory, so the finally block may disconnect before the caller uses
                // it.
                data.length = data.body.length;
                data.complete = true;
                return data;
            } catch (IOException e) {
                // A connection no longer in RUNNING was dropped by abort(), so the error goes up
                // without further attempts; a failure inside open() leaves conn null and is
                // retried.
                if (conn != null && !RUNNING.contains(conn)) {
                    throw e;
                }
                last = e;
                Log2.warn("m3u8", "http get failed(" + i + "): " + url + " " + e);
            } finally {
                if (conn != null) {
                    RUNNING.remove(conn);
                    conn.disconnect();
                }
            }
        }
        // Reached only when every attempt failed; last holds the final attempt's error.
        throw last;
    }

    /** Opens a GET and checks its status; the caller reads and closes the stream. */
    public static HttpURLConnection open(String url, String token, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        if (!Log2.isEmpty(Global.userAgent)) {
            conn.setRequestProperty("User-Agent", Global.userAgent);
        }
        if (!Log2.isEmpty(token)) {
            conn.setRequestProperty("User-Token", token);
        }
        // getResponseCode() sends the request, so the headers must be set before it.
        int code = conn.getResponseCode();
        if (code >= 400) {
            conn.disconnect();
            throw new IOException("http status " + code + ": " + url);
        }
        return conn;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void abort() {
        // Each connection leaves the set before it is disconnected, so the get() blocked on it
        // sees it gone and stops retrying.
        for (HttpURLConnection conn : RUNNING) {
            RUNNING.remove(conn);
            conn.disconnect();
        }
        RUNNING.clear();
    }
}
