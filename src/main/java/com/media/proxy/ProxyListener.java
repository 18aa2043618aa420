package com.media.proxy;

/**
 * Events of the player's local stream proxy: type (log, CDN, error, video info) and its values.
 */
public interface ProxyListener {
    void onInfo(int type, String arg1, String arg2, int arg3);
}
