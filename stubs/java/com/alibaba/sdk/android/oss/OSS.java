/*
 * Stand-in for the Aliyun OSS Android SDK's client (com.aliyun.dpa:oss-android-sdk, not served by
 * Maven Central here). It uploads nothing: an upload reads the local file and reports success or,
 * for a missing file, failure, on a worker thread, as the real client would call back.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.io.File;

public class OSS {

    /** Upload outcome, as the real OSSCompletedCallback reports it. */
    public interface UploadCallback {
        void onSuccess(String bucketName, String objectKey);

        void onFailure(String bucketName, String objectKey, Exception e);
    }

    private final String endpoint;

    public OSS(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public OSSAsyncTask asyncPutObject(final String bucketName, final String objectKey, final String uploadFilePath,
                                       final UploadCallback callback) {
        final OSSAsyncTask task = new OSSAsyncTask();
        Thread thread = new Thread(() -> {
            File file = new File(uploadFilePath);
            if (task.isCanceled()) {
                return;
            }
            if (file.isFile()) {
                task.complete();
                callback.onSuccess(bucketName, objectKey);
            } else {
                task.complete();
                callback.onFailure(bucketName, objectKey, new java.io.FileNotFoundException(uploadFilePath));
            }
        }, "oss-upload");
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
