/*
 * A WebSocket client from the Java-WebSocket library whose open, message, close and error handlers
 * are empty, so those events are ignored unless a subclass or anonymous override handles them. Its
 * only added behaviour is a guarded SSL parameter setup.
 */
package com.dalsaria.standard.live.websocket.client;

import android.os.Build;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {
    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        try {
            // The library's default SSL parameter setup is applied only on API 24 and above, and
            // older versions keep the parameters as given. Any exception it throws is printed
            // rather than propagated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(sslParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
