/*
 * Opens a GET with the shared token and returns its body as a stream whose close() also
 * disconnects, so the caller must close it.
 */
package app.m3u8.net;

import app.offline.stream.ResponseData;

import com.jaldelio.playProxy.Global;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/** Streaming GET for the offline downloader: the caller reads and closes response.stream. */
public class HttpClient {
    public static ResponseData request(String url, int timeout, int retries) throws IOException {
        IOException last = null;
        // Only opening and the status check are retried, retries + 1 times; read errors reach the
        // caller later, and the connection never joins RUNNING, so abort() cannot break it off.
        for (int i = 0; i <= Math.max(retries, 0); i++) {
            try {
                final HttpURLConnection conn = app.m3u8.http.HttpClient.open(url, Global.userTokenHttp, timeout);
                ResponseData data = new ResponseData();
                data.length = conn.getContentLengthLong();
                data.contentType = conn.getContentType();
                data.stream = new FilterInputStream(conn.getInputStream()) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        conn.disconnect();
                    }
                };
                return data;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
