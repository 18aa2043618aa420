package app.m3u8.core.net;

import java.io.IOException;

/** Report GET of the player statistics; the reply is read and dropped. */
public class HttpClient {
    public byte[] request(String url, int timeout) throws IOException {
        return app.m3u8.http.HttpClient.getBytes(url, "", timeout, 0);
    }
}
