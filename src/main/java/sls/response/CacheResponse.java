package sls.response;

import sls.core.Result;

/** Answer to the resend of a cached log group. */
public class CacheResponse extends Result {
}
