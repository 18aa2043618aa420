/*
 * Stand-in for the Aliyun OSS Android SDK's upload task handle (see OSS): cancel and state only.
 */
package com.alibaba.sdk.android.oss.internal;

public class OSSAsyncTask {

    private volatile boolean canceled;
    private volatile boolean completed;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void complete() {
        completed = true;
    }
}
