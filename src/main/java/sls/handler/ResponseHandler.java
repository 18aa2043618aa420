package sls.handler;

import okhttp3.Response;
import sls.core.Result;

/**
 * Turns a successful HTTP answer into the result type its request expects.
 */
public abstract class ResponseHandler {
    public abstract Result parseResponse(Response response, Result result) throws Exception;
}
