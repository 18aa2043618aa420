/*
 * Offers JSON by POST or GET and typed objects by POST, all funnelled into the one abstract
 * processHttpRequest. Each call passes a request type, a process type and a listener of the
 * matching kind. The shorter overloads pass a null encryptImpl. doNotify is the hook for
 * delivering an answer, and it hops to the main thread.
 */
package com.nornezo.module.datafetch;

import android.os.Handler;
import android.os.Looper;

import com.nornezo.module.IModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.http.RequestParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches JSON or typed objects; how a request is sent and its answer read is up to the subclass
 * (processHttpRequest). Listeners are called on the main thread.
 */
public abstract class DataFetchModule extends IModule {
    /** processtype: build an ObjectBase of the given class. */
    public static final int PROCESS_OBJECT = 1;
    /** processtype: hand over the parsed JSON. */
    public static final int PROCESS_JSON = 2;

    /**
     * Shared by both doNotify forms, so answers posted through them run on the main looper in the
     * order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void processHttpRequest(int requestType, int processtype, String requestUrl,
                                               Map<String, String> paraset, Map<String, String> requestmap,
                                               byte[] data, Class<? extends ObjectBase> classType,
                                               Object listener, IDecryptInterface encryptImpl);

    public void fetchJsonPost(String url, Map<String, String> paraset, Map<String, String> header, byte[] data,
                              DataFetchListener.JsonListener listener) {
        fetchJsonPost(url, paraset, header, data, listener, null);
    }

    public void fetchJsonPost(String url, Map<String, String> paraset, Map<String, String> header, byte[] data,
                              DataFetchListener.JsonListener listener, IDecryptInterface encryptImpl) {
        processHttpRequest(RequestParams.TYPE_POST, PROCESS_JSON, url, paraset, header, data, null, listener, encryptImpl);
    }

    public void fetchJsonGet(String url, Map<String, String> paraset, Map<String, String> header,
                             DataFetchListener.JsonListener listener) {
        // A GET sends no body and no encryptImpl; classType is null, as in every JSON request.
        processHttpRequest(RequestParams.TYPE_GET, PROCESS_JSON, url, paraset, header, null, null, listener, null);
    }

    public void fetchObjectPost(String url, Map<String, String> paraset, Map<String, String> header, byte[] data,
                                Class<? extends ObjectBase> classType, DataFetchListener.ObjectListener listener) {
        fetchObjectPost(url, paraset, header, data, classType, listener, null);
    }

    public void fetchObjectPost(String url, Map<String, String> paraset, Map<String, String> header, byte[] data,
                                Class<? extends ObjectBase> classType, DataFetchListener.ObjectListener listener,
                                IDecryptInterface encryptImpl) {
        // classType tells the subclass which ObjectBase to build. The listener travels as a plain
        // Object, so processtype is what tells which listener interface it is.
        processHttpRequest(RequestParams.TYPE_POST, PROCESS_OBJECT, url, paraset, header, data, classType, listener, encryptImpl);
    }

    protected void doNotify(final int ret, final String message, final ObjectBase object,
                            final DataFetchListener.ObjectListener listener) {
        // A null listener drops the answer without posting anything.
        if (listener != null) {
            // The parameters are final so the lambda, run later on the main thread, sees the
            // values given here.
            mainHandler.post(() -> listener.onObjectGet(ret, message, object));
        }
    }

    protected void doNotify(final int ret, final String message, final JSONObject json,
                            final DataFetchListener.JsonListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onJsonGet(ret, message, json));
        }
    }
}
