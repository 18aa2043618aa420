/*
 * Uploads a log file to object storage through one shared instance. Callers build a client with
 * initOSS, pass it to reportLog with the bucket, object key and local file, and can poll
 * isUploading. A volatile flag shared with the upload callbacks tracks whether an upload is in
 * flight.
 */
package com.dalsaria.standard.live.util.collectlogcat;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dalsaria.standard.live.event.feedback.FeedBackEvent;
import com.dalsaria.xlog.XLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads the log file to the log bucket; when the upload is done it posts
 * FeedBackEvent("reportLogSuccess"), which sends the log's path to the API host.
 */
public class ALiYunManager {

    private static final String TAG = ALiYunManager.class.getSimpleName();
    private static final String ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";

    private static final ALiYunManager INSTANCE = new ALiYunManager();

    /**
     * Volatile because the upload callbacks write it and any thread may read it through
     * isUploading.
     */
    private volatile boolean uploading;

    public static ALiYunManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; the client is built from the endpoint alone.
     */
    public OSS initOSS(Context context) {
        return new OSS(ENDPOINT);
    }

    public boolean isUploading() {
        return uploading;
    }

    public OSSAsyncTask reportLog(OSS oss, String bucketName, String objectKey, String filePath) {
        // Set before the put starts, so isUploading is already true when asyncPutObject returns.
        uploading = true;
        return oss.asyncPutObject(bucketName, objectKey, filePath, new OSS.UploadCallback() {
            @Override
            public void onSuccess(String bucket, String key) {
                uploading = false;
                XLog.i(TAG, "reportLog success " + key);
                FeedBackEvent feedBackEvent = new FeedBackEvent();
                feedBackEvent.setMessage("reportLogSuccess");
                // The event's content is the object key the callback reports, which names the
                // uploaded file in the bucket.
                feedBackEvent.setContent(key);
                EventBus.getDefault().post(feedBackEvent);
            }

            @Override
            public void onFailure(String bucket, String key, Exception e) {
                // A failure only clears the flag and logs, and no event is posted, so subscribers
                // hear of successful uploads only.
                uploading = false;
                XLog.e(TAG, "reportLog failure " + e);
            }
        });
    }
}
