/*
 * Per-request callback for ordinary uploads that only writes the outcome to the SLS log; it
 * neither retries nor caches anything.
 */
package sls.client;

import com.nornezo.log_service_base.SLSLog;

import sls.callback.SendCallback;
import sls.core.Result;
import sls.request.LogRequest;
import sls.response.LogResponse;

public class LogUploadCallback implements SendCallback {
    public LogUploadCallback(SlsClient slsClient) {
    }

    @Override
    public void onSuccess(Request request, Result result) {
        LogRequest logRequest = (LogRequest) request;
        LogResponse logResponse = (LogResponse) result;
        SLSLog.logInfo("upload success");
    }

    @Override
    public void onFailure(Request request, LogException exception) {
        LogRequest logRequest = (LogRequest) request;
        // The exception message is included in the log line so that failed uploads can be told
        // apart.
        SLSLog.logError("upload failed , exception = " + exception.getMessage());
    }
}
