/*
 * App auth outcome: the user token on success, or an error code and message.
 */
package com.obsavio.live.interfaces;

public interface OnAppAuthListener {
    void onAuthSuccess(String userToken);

    void onAuthFailure(String errorCode, String errorMessage);
}
