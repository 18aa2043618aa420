package sls.response;

import sls.core.Result;

/** Answer to a PutLogs request. */
public class LogResponse extends Result {
}
