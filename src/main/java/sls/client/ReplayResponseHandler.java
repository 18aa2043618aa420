/*
 * Returns the given result cast to LogResponse without reading the HTTP response; any other result
 * type fails the cast.
 */
package sls.client;

import okhttp3.Response;

import sls.core.Result;
import sls.handler.ResponseHandler;
import sls.response.LogResponse;

public class ReplayResponseHandler extends ResponseHandler {
    @Override
    public Result parseResponse(Response response, Result result) throws Exception {
        return (LogResponse)result;
    }
}
