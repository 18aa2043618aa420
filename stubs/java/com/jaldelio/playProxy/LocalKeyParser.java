/*
 * Stand-in for the playProxy native key library (LocalKeyParser "from so"): the keys that library
 * holds cannot be had, so both calls fail and the proxy runs without them (plain indexes only).
 */
package com.jaldelio.playProxy;

public class LocalKeyParser {
    public String getKeyHttp() {
        throw new UnsupportedOperationException("native key library not available");
    }

    public String getKeyHttps() {
        throw new UnsupportedOperationException("native key library not available");
    }
}
