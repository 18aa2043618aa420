package com.dalsaria.standard.live.constant;

/**
 * The push server: its app key and secret (placeholders, as the other keys of this code) and its
 * addresses, for the test (debug) and production servers.
 */
public final class SocketConstant {

    private SocketConstant() {
    }

    public static String getSocketKey(boolean isDebug) {
        return isDebug ? "YOUR_TEST_SOCKET_APP_KEY" : "YOUR_SOCKET_APP_KEY";
    }

    public static String getSocketSecret(boolean isDebug) {
        return isDebug ? "YOUR_TEST_SOCKET_APP_SECRET" : "YOUR_SOCKET_APP_SECRET";
    }

    public static String getConnectUrl(boolean isDebug) {
        return System.getProperty("live.push.url", isDebug ? "ws://testpush.live.example/ws" : "ws://push.live.example/ws");
    }

    public static String getTimeStampUrl(boolean isDebug) {
        return isDebug ? "http://testpush.live.example/timestamp" : "http://push.live.example/timestamp";
    }
}
