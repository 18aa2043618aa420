/*
 * SDK initialization outcome: success, or an error code and message.
 */
package com.obsavio.live.interfaces;

public interface OnInitListener {
    void onInitSuccess();

    void onInitFailure(String errorCode, String errorMessage);
}
