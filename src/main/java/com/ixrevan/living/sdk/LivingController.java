/*
 * Authenticates the SDK once against a remote endpoint, then gates category, program and stream
 * requests on that success and forwards them to a lazily created LiveRequester delegate. init
 * posts a request body with HttpPoster and copies suid and token from a 200 reply into the
 * AuthInfo. It retries other replies, reports the outcome as an event and delivers the callback on
 * the main thread. The initialized and initializing flags are shared across threads. Until
 * initialized is set, the request methods answer "sdk not init"; after that they hop to the main
 * looper before calling the delegate.
 */
package com.ixrevan.living.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingController implements LiveApi {
    /**
     * Replaced on every init call, and the posted result runnable reads it only when it runs, so
     * the latest caller's callback is notified, even for a run started by an earlier call.
     */
    public volatile ResultCallback initCallback;
    /**
     * Set only after a 200 reply carries both a non-empty suid and token, and never cleared here,
     * so later init calls only post onSuccess.
     */
    public volatile boolean initialized = false;
    /**
     * Keeps init runs from overlapping; cleared directly before a retry, or on the main thread
     * when the result runnable runs.
     */
    public volatile boolean initializing = false;
    public volatile LiveApi api;
    public static volatile LivingController instance;
    /**
     * Counts retries of the current init, up to 3; reset to 0 when a 200 reply has a data object
     * or when retrying stops.
     */
    public int retryCount = 0;
    public Handler mainHandler;

    public LivingController() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The HTTP post and any retry sleeps run on the calling thread; only the callback is moved to
     * the main thread.
     */
    public void init(final AuthInfo authInfo, final ResultCallback callback) {
        initCallback = callback;
        // Already authenticated: no request is sent, and success is still reported asynchronously
        // on the main thread, the same way as after a fresh success.
        if (initialized) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (initCallback != null) {
                        initCallback.onSuccess();
                    }
                }
            });
            return;
        }
        // The auth info is published before the in-flight check, so a concurrent call replaces it
        // even though it then returns early.
        AppVersion.info = authInfo;
        // Check-and-set under the lock lets one caller through; a second caller returns silently
        // and is answered by the first run's posted callback, which reads the shared initCallback.
        synchronized (this) {
            if (initializing) {
                return;
            }
            initializing = true;
        }
        
        Log.d("LivingController", "init retryCount=" + retryCount);
        String body = new RequestBuilder().build();
        // Called only so that the singleton exists; the result is not used.
        getInstance();
        // A system property can override the auth URL; otherwise the built-in default is used.
        String response = HttpPoster.post(System.getProperty("hubei.auth.url", "https://liveapi.example/sdkconfig/auth"), body);
        JSONObject obj = null;
        // A reply that fails to parse becomes a synthetic object with status -1 and the raw reply
        // as message, so it takes the retry path like any non-200 status.
        try {
            obj = new JSONObject(response);
        } catch (Exception e) {
            obj = new JSONObject();
            try {
                obj.put("message", response);
                obj.put("status", -1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Log.d("LivingController", "response status=" + obj.optInt("status", -1));
        String error = obj.optString("message");
        boolean result = false;
        int status = obj.optInt("status", -1);
        final boolean ok;
        final String errorMsg;
        // Only status 200 can succeed; with no data object the result stays false and the reply's
        // message becomes the error.
        if (status == 200) {
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                authInfo.suid = data.optString("suid");
                authInfo.token = data.optString("token");
                // suid is checked before token, so a reply missing both reports the suid error.
                if (TextUtils.isEmpty(authInfo.suid)) {
                    error = "suidIsEmptyError";
                } else if (TextUtils.isEmpty(authInfo.token)) {
                    error = "tokenIsEmptyError";
                } else {
                    result = true;
                    initialized = true;
                }
                retryCount = 0;
            }
        } else {
            error = obj.optString("message");
            // Status 400101 is never retried; any other failure is retried up to 3 times, waiting
            // retryCount * 1000 ms first: 1 s, then 2 s, then 3 s.
            if (400101 != status && retryCount < 3) {
                retryCount++;
                Log.d("LivingController", "init retry, count=" + retryCount);

                try {
                    Thread.sleep(retryCount * 1000);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Cleared before recursing so the nested call passes the in-flight guard; the
                // nested call reports the final outcome, so this frame returns without posting a
                // callback.
                initializing = false;
                init(authInfo, initCallback);
                return;
            }
            // No more retries: the counter is reset so the next init starts with a full set of
            // attempts.
            retryCount = 0;
        }
        ok = result;
        errorMsg = error;
        Log.d("LivingController", "init end msg=" + status + " error=" + error);
        // The outcome is reported as event 20000 with result "0" or "-1" and the status as text,
        // before the callback is posted.
        String callbackType = "20000";
        String exeResult = ok ? "0" :"-1";
        getDelegate().reportEvent(callbackType, exeResult, status + "", errorMsg);
        // initializing is cleared on the main thread together with the callback, so an init
        // arriving before this runnable runs is still turned away.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initializing = false;
                if (initCallback != null) {
                    if (ok) {
                        initCallback.onSuccess();
                    } else {
                        initCallback.onFailed(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the published instance visible to
     * other threads.
     */
    public static LivingController getInstance() {
        if (instance == null) {
            synchronized (LivingController.class) {
                if (instance == null) {
                    instance = new LivingController();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the LiveRequester delegate on first use, with the same double-checked pattern locked
     * on the class.
     */
    public final LiveApi getDelegate() {
        if (api == null) {
            synchronized (LivingController.class) {
                if (api == null) {
                    api = new LiveRequester();
                }
            }
        }
        return api;
    }

    @Override
    public void requestCategories(final CategoryListener listener) {
        // Failure is reported synchronously on the caller's thread, while an accepted request
        // reaches the delegate later on the main thread; loadPrograms behaves the same way.
        if (!initialized) {
            if (listener != null) {
                listener.onGetFailed("sdk not init");
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getDelegate().requestCategories(listener);
            }
        });
    }

    @Override
    public void requestProgram(final ProgramKey programKey, final StreamCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onStreamError("sdk not init", programKey.getKey());
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getDelegate().requestProgram(programKey, callback);
            }
        });
    }

    @Override
    public void loadPrograms(final String channelId, final String date, final ProgramListener programListener) {
        if (!initialized) {
            if (programListener != null) {
                programListener.onGetFailed("sdk not init");
            }
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getDelegate().loadPrograms(channelId, date, programListener);
            }
        });
    }

    /**
     * Forwards without the initialized check, so events are reported even before init succeeds;
     * init reports its own result this way.
     */
    @Override
    public void reportEvent(String eventId, String eventNetStatus, String eventBusinessStatus, String eventMessage) {
        getDelegate().reportEvent(eventId, eventNetStatus, eventBusinessStatus, eventMessage);
    }
}
