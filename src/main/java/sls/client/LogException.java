package sls.client;

/**
 * An SLS request failed: errorCode is the server's (or "ClientError"), statusCode the HTTP status.
 */
public class LogException extends Exception {
    public final String errorCode;
    public final int statusCode;

    public LogException(String errorCode, String message, int statusCode) {
        super(message);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public LogException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.statusCode = -1;
    }
}
