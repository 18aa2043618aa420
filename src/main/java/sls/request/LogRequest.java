/*
 * Wraps one LogGroup as a PutLogs request for a given project and store; the JSON body is rebuilt
 * from the group each time getBody is called.
 */
package sls.request;

import com.nornezo.log_service_base.model.LogGroup;

import sls.client.Request;

/** PutLogs of one LogGroup. */
public class LogRequest extends Request {
    public final LogGroup logGroup;

    public LogRequest(String project, String store, LogGroup logGroup) {
        super(project, store);
        this.logGroup = logGroup;
    }

    @Override
    public String getBody() {
        return logGroup.LogGroupToJsonString();
    }
}
