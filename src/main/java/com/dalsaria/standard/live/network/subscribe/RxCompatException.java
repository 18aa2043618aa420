package com.dalsaria.standard.live.network.subscribe;

/**
 * A request failure with the server's code, or a negative code for a network failure.
 */
public class RxCompatException extends Exception {

    public static final int CODE_NETWORK = -1;

    private final int code;

    public RxCompatException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RxCompatException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
