/*
 * Reports the initialization outcome; a failure carries a reason that separates authentication
 * errors from all others.
 */
package com.ixrevan.living.sdk.api.interfaces;

public interface InitCallBack {

    void onSuccess();

    void onFailed(FailedReason reason);

    public enum FailedReason {
        AUTH_FAILED, OTHER_FAILED
    }
}
