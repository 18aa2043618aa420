package sls.callback;

import sls.client.LogException;
import sls.client.Request;
import sls.core.Result;

/**
 * Outcome of one dispatched SLS request.
 */
public interface SendCallback {
    void onSuccess(Request request, Result result);

    void onFailure(Request request, LogException exception);
}
