/*
 * Callback pair for UPM calls: onSuccess gets the typed result, and onFailed gets an error code
 * and message.
 */
package com.nornezo.authsdk;

/**
 *
 * UPM接口通用回调
 *
 */
public interface UpmResult<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String errorMsg);
}
