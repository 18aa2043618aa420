/*
 * Completes one cached-log resend. Success deletes the stored record this callback was made for.
 * Failure only logs, so the record stays in the database for the next resend pass.
 */
package sls.client;

import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.db.SLSDatabaseManager;
import com.nornezo.log_service_base.db.bean.LogEntity;

import sls.callback.SendCallback;
import sls.core.Result;
import sls.request.CacheRequest;
import sls.response.CacheResponse;

public class CachedLogCallback implements SendCallback {

    public final LogEntity entity;

    public CachedLogCallback(CacheManager cacheManager, LogEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onSuccess(Request request, Result result) {
        CacheRequest logRequest = (CacheRequest)request;
        CacheResponse response = (CacheResponse)result;
        // The record is removed only on success, never before dispatch.
        SLSDatabaseManager.logEntityDao().deleteRecordFromDB(entity);
    }

    @Override
    public void onFailure(Request request, LogException exception) {
        CacheRequest cacheRequest = (CacheRequest)request;
        SLSLog.logError("send cached log failed");
    }
}
