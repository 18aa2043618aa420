package com.nornezo.authsdk;

/**
 * Result of an auth SDK call: errorCode 0 on success (WError / UPM codes otherwise), the server's
 * description, and the call's data (a typed entity, or null).
 */
public interface AuthListener {
    void result(int errorCode, String errorMsg, Object result);
}
