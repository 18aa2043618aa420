package com.dalsaria.update.http;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.update.parser.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POST to the update server on a worker thread; the callbacks run on the main thread:
 * onResponse(body) then onSuccess(parsed) for HTTP 200, onError for another status or an
 * unreadable reply, onFailure when the server cannot be reached.
 */
public class HttpClient {

    public interface Callback {
        <T> void onSuccess(T data);

        void onResponse(String result);

        void onError(String err);

        void onFailure(String message);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, String> params,
                            final Callback callback, final JsonParser parser) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    byte[] body = form.toString().getBytes("UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        deliverError(callback, "HTTP " + code);
                        return;
                    }
                    final String text = read(conn.getInputStream());
                    final Object data;
                    try {
                        data = parser.parse(text);
                    } catch (Exception e) {
                        deliverError(callback, "parse: " + e.getMessage());
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text);
                            callback.onSuccess(data);
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(String.valueOf(e));
                        }
                    });
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static void deliverError(final Callback callback, final String err) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(err);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
