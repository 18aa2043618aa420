package com.ixrevan.living.sdk;

/**
 * Called before each data request is posted. The request carries everything it needs in its body
 * (RequestBuilder), so there is nothing to set up beforehand.
 */
public class RequestContext {
    public static void prepare() {
    }
}
