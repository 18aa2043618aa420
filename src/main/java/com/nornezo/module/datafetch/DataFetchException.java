package com.nornezo.module.datafetch;

/** A response that could not be turned into its object: code and the reason. */
public class DataFetchException extends Exception {
    public final int code;
    public final String extraMsg;

    public DataFetchException(int code, String extraMsg) {
        super(extraMsg);
        this.code = code;
        this.extraMsg = extraMsg;
    }
}
