package com.nornezo.module.http;

import java.util.Map;

/**
 * One HTTP task: method (GET or POST), full uri, headers, body and who gets the answer.
 */
public class RequestParams {
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;

    /**
     * errCode 0 with the (decrypted) text, or the HTTP status / WError code with its reason.
     * The return value says whether the answer was consumed.
     */
    public interface RequestListener {
        boolean onResponse(int errCode, String info, int httpCode, Object obj);
    }

    public final int requestType;
    public final String uri;
    public final Map<String, String> headers;
    public final byte[] data;
    public final RequestListener listener;
    public IDecryptInterface encryptImpl;

    public RequestParams(int requestType, String uri, Map<String, String> headers, byte[] data, RequestListener listener) {
        this.requestType = requestType;
        this.uri = uri;
        this.headers = headers;
        this.data = data;
        this.listener = listener;
    }

    public void setEncryptImpl(IDecryptInterface encryptImpl) {
        this.encryptImpl = encryptImpl;
    }
}
