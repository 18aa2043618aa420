/*
 * Sends every ad HTTP GET through one shared OkHttp client with 10-second connect and read
 * timeouts. For text and VAST requests, the body is read (and for VAST parsed) on OkHttp's worker
 * thread and the response closed there. One success or one failure is then posted to the main
 * looper. A non-2xx status, a missing body, a read error or a parse error all count as failure.
 * Tracking pings use the same client but report nothing back.
 */
package com.nornezo.ad.vast.util;

import android.os.Handler;
import android.os.Looper;

import com.nornezo.ad.vast.model.VASTModel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ad SDK's HTTP: text answers, VAST documents, and fire-and-forget tracking pings. Results
 * come back on the main thread.
 */
public class OkADUtil {
    private static OkADUtil instance;
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface StringResult {
        void onResponseSuccess(String message);

        void onResponseFailed();
    }

    public interface StreamResult {
        void onResponseSuccess(VASTModel vastModel);

        void onResponseFailed();
    }

    public static synchronized OkADUtil getInstance() {
        if (instance == null) {
            instance = new OkADUtil();
        }
        return instance;
    }

    public void asynAdGetString(String url, final StringResult result) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(result::onResponseFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String read = null;
                try {
                    // The body is read inside try, so an IOException during reading becomes a
                    // failure instead of escaping onResponse.
                    read = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    read = null;
                } finally {
                    // Closing in finally frees the connection whether or not the body could be
                    // read.
                    response.close();
                }
                // Copied into a final local so the posted lambda can capture it.
                final String body = read;
                main.post(() -> {
                    if (body == null) {
                        result.onResponseFailed();
                    } else {
                        result.onResponseSuccess(body);
                    }
                });
            }
        });
    }

    public void asynAdGetXmlData(String url, final StreamResult result) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(result::onResponseFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VASTModel model = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // Parsing happens here, off the main thread; a parse exception leaves the
                        // model null and is only logged.
                        model = VASTModel.parse(response.body().string());
                    }
                } catch (Exception e) {
                    LogUtil.e("OkADUtil", "bad VAST: " + e);
                } finally {
                    response.close();
                }
                final VASTModel parsed = model;
                main.post(() -> {
                    if (parsed == null) {
                        result.onResponseFailed();
                    } else {
                        result.onResponseSuccess(parsed);
                    }
                });
            }
        });
    }

    /** Pings each tracking URL; answers are ignored. */
    public void sendRequests(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Each ping's response is closed unread so its connection is released.
                    response.close();
                }
            });
        }
    }

    private void get(String url, Callback callback) {
        try {
            // enqueue returns at once; the callback runs later on OkHttp's dispatcher thread.
            client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. The
            // callback then runs at once on the caller's thread with a null Call, which none of
            // the callbacks here read.
            callback.onFailure(null, new IOException("bad url " + url));
        }
    }
}
