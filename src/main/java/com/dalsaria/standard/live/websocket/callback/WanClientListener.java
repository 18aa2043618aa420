package com.dalsaria.standard.live.websocket.callback;

/**
 * Push connection events, delivered on the main thread.
 */
public interface WanClientListener {
    void onServerConnected();

    void onClientMessageReceive(String msg);
}
