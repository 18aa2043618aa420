/*
 * Carries the failure handed to LiveDataCallBack.onFail. Both fields start as null until set.
 */
package com.dalsaria.standard.live.livemanager.bean;

/**
 * A live-SDK failure: its code and message.
 */
public class CommonLiveExceptionEvent {
    /**
     * The code is held as text, unlike RxCompatException's int code.
     */
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
