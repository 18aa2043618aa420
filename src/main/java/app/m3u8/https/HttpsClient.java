package app.m3u8.https;

import app.m3u8.http.HttpClient;

import java.io.IOException;

/** HTTPS requests of the proxy (keys and indexes on https hosts); HttpURLConnection serves both. */
public class HttpsClient {
    public static byte[] getBytes(String url, String token, int timeout, int retries) throws IOException {
        return HttpClient.getBytes(url, token, timeout, retries);
    }

    public static void abort() {
        HttpClient.abort();
    }
}
