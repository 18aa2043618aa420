/*
 * Retry settings for a request: the allowed retry count, the current attempt count, and whether an
 * exception should trigger a retry, which defaults to true. The two count setters return this for
 * chaining, but setRetryWhenException does not.
 */
package com.nornezo.iptv.bean;

public class ParentRetryRequestParam {

    public int retryCount;
    public int currentCount ;
    public boolean isRetryWhenException = true;

    public int getRetryCount() {
        return retryCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public boolean isRetryWhenException() {
        return isRetryWhenException;
    }

    public void setRetryWhenException(boolean retryWhenException) {
        isRetryWhenException = retryWhenException;
    }

    public ParentRetryRequestParam setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        return this;
    }

    public ParentRetryRequestParam setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
