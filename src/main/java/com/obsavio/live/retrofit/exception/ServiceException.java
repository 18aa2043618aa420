package com.obsavio.live.retrofit.exception;

/** A reply the server made but refused: code is its status or state. */
public class ServiceException extends RuntimeException {
    public String code;

    public ServiceException(String message, String code) {
        super(message);
        this.code = code;
    }
}
