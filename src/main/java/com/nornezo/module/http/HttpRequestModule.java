/*
 * Sends RequestParams tasks asynchronously through one shared OkHttp client with 15-second connect
 * and read timeouts, and reports each outcome to the task's listener on OkHttp's callback thread.
 * Network failures map to WError codes, and non-2xx answers pass their HTTP status as errCode. A
 * successful body becomes UTF-8 text, and is decrypted first when the answer's version header asks
 * for it.
 */
package com.nornezo.module.http;

import android.net.Uri;

import com.nornezo.common.WError;
import com.nornezo.module.log.WLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs RequestParams tasks on OkHttp. An answer whose "V" header names an encryption version other
 * than 0 is decrypted with the task's IDecryptInterface before it is handed on.
 */
public class HttpRequestModule {
    private static final String TAG = "HttpRequestModule";
    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * share one client.
     */
    private static HttpRequestModule g_instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpRequestModule getInstance() {
        if (g_instance == null) {
            g_instance = new HttpRequestModule();
        }
        return g_instance;
    }

    /** url with the parameters appended to its query; a null or empty map leaves it as it is. */
    public static String composeUri(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // appendQueryParameter percent-encodes keys and values, so a value "a b" is appended as
        // a%20b.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public void addTask(final RequestParams params) {
        Request.Builder builder = new Request.Builder().url(params.uri);
        // JSON unless the task sets Content-Type, matched case-insensitively; the header itself is
        // still sent as given.
        String type = "application/json";
        if (params.headers != null) {
            for (Map.Entry<String, String> e : params.headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
                if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                    type = e.getValue();
                }
            }
        }
        if (params.requestType == RequestParams.TYPE_POST) {
            // A null body becomes an empty POST, since OkHttp rejects a POST without a body.
            builder.post(RequestBody.create(MediaType.parse(type), params.data == null ? new byte[0] : params.data));
        } else {
            builder.get();
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // httpCode is -1 because no answer arrived.
                int code = e instanceof SocketTimeoutException ? WError.ERROR_TIMEOUT
                        : e instanceof UnknownHostException ? WError.ERROR_DNS_RESOLVE : WError.ERROR_NET;
                WLog.e(TAG, "request failed: " + e);
                params.listener.onResponse(code, String.valueOf(e.getMessage()), -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Read before the status check so error answers still carry their text as
                    // info.
                    byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
                    if (!response.isSuccessful()) {
                        params.listener.onResponse(response.code(), new String(body, StandardCharsets.UTF_8), response.code(), null);
                        return;
                    }
                    String v = response.header("V");
                    String text;
                    // Decryption is skipped when there is no decryptor, no V header, or V is "0".
                    if (params.encryptImpl != null && v != null && !"0".equals(v)) {
                        // Headers are flattened for the decryptor; a repeated header keeps only
                        // its last value.
                        Map<String, String> headers = new HashMap<>();
                        for (String name : response.headers().names()) {
                            headers.put(name, response.header(name));
                        }
                        text = params.encryptImpl.decrypt(headers, body);
                        // A null decrypt result is reported as ERROR_ENCRYPT with the HTTP status
                        // instead of being passed on.
                        if (text == null) {
                            params.listener.onResponse(WError.ERROR_ENCRYPT, "decrypt failed", response.code(), null);
                            return;
                        }
                    } else {
                        text = new String(body, StandardCharsets.UTF_8);
                    }
                    params.listener.onResponse(0, text, response.code(), null);
                } finally {
                    // Runs on every path, including the early returns and an exception from the
                    // listener, so the connection is always released.
                    response.close();
                }
            }
        });
    }
}
