package sls.core;

/**
 * What SLS answered: the HTTP status and its request id.
 */
public class Result {
    public int statusCode;
    public String requestId;
}
