/*
 * Handles the result of a log upload. On failure it first saves the request to the local database
 * when caching is on. In both cases it then forwards the outcome to the callback that the client
 * holds for that request.
 */
package sls.client;

import com.nornezo.log_service_base.db.SLSDatabaseManager;
import com.nornezo.log_service_base.db.bean.LogEntity;

import java.util.Date;

import sls.callback.SendCallback;
import sls.core.Result;
import sls.request.LogRequest;

public class CachingRequestCallback implements SendCallback {

    public final LogClient client;
    public CachingRequestCallback(LogClient client) {
        this.client = client;
    }

    @Override
    public void onFailure(Request request, LogException exception) {
        LogRequest logRequest = (LogRequest) request;
        if (client.cacheEnabled) {
            LogEntity entity = new LogEntity();
            entity.setProject(logRequest.project);
            entity.setStore(logRequest.store);
            entity.setEndPoint(client.endpoint);
            entity.setJsonString(logRequest.logGroup.LogGroupToJsonString());
            // The record keeps the client's endpoint, project and store, so CacheManager later
            // resends it only through a client with the same endpoint.
            entity.setTimestamp(new Long((new Date()).getTime()));
            SLSDatabaseManager.logEntityDao().insert(entity);
        }
        SendCallback callback = LogClient.getCallbacks(client).get(logRequest);
        if (callback != null) {
            try {
                // Exceptions thrown by the caller's callback are caught and dropped, so they do
                // not propagate from here.
                callback.onFailure(logRequest, exception);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onSuccess(Request request, Result result) {
        // When no callback is registered for the request, the result is dropped silently.
        SendCallback callback = LogClient.getCallbacks(client).get(request);
        if (callback != null) {
            try {
                callback.onSuccess(request, result);
            } catch (Exception e) {

            }
        }
    }
}
