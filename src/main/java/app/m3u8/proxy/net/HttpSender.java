package app.m3u8.proxy.net;

import java.io.IOException;

/** Sends one statistics GET; the reply is read and dropped. */
public class HttpSender {
    public void send(String url, int timeoutMs) throws IOException {
        app.m3u8.http.HttpClient.getBytes(url, "", timeoutMs, 0);
    }
}
