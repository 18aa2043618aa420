/*
 * Stand-in for the Aliyun OSS Android SDK's client (com.aliyun.dpa:oss-android-sdk, not served by
 * Maven Central here). An upload PUTs the local file to http://<bucket>.<endpoint host>/<key> (plain
 * HTTP, so the stand-in server's log bucket stores it) and reports success or failure on a worker
 * thread, as the real client would call back.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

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
            try {
                URL url = new URL(endpoint.replaceFirst("^(\\w+://)", "$1" + bucketName + ".") + "/" + objectKey);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                Files.copy(file.toPath(), connection.getOutputStream());
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                task.complete();
                callback.onSuccess(bucketName, objectKey);
            } catch (IOException e) {
                task.complete();
                callback.onFailure(bucketName, objectKey, e);
            }
        }, "oss-upload");
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
