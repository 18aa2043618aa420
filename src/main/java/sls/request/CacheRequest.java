package sls.request;

import sls.client.Request;

/** PutLogs of a log group kept in the local store as JSON. */
public class CacheRequest extends Request {
    public final String jsonString;

    public CacheRequest(String project, String store, String jsonString) {
        super(project, store);
        this.jsonString = jsonString;
    }

    @Override
    public String getBody() {
        return jsonString;
    }
}
