/*
 * Stand-in for the native CAProxy-jni library behind com.hotel.sdk.CAProxy (Robolectric shadow of
 * its native methods). Init starts the local play proxy on 127.0.0.1:43603 that
 * CAProxy.convertPlayUrl points at: /chsProxy/<base64 of "scheme://host/">/<path> is fetched from
 * that origin and relayed as it came (the real library also decrypts; stand-in streams are plain).
 * Parameters set by the SDK are remembered for tests.
 */
package stubs.shadows;

import com.hotel.sdk.CAProxy;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(CAProxy.class)
public class ShadowCAProxy {
    public static final Map<String, String> PARAMS = new ConcurrentHashMap<>();
    private static HttpServer server;

    @Implementation
    protected static synchronized boolean CAProxyInit() {
        if (server != null) {
            return true;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 43603), 0);
        } catch (IOException e) {
            return false; // port taken: no local proxy
        }
        server.createContext("/chsProxy/", exchange -> {
            try {
                String rest = exchange.getRequestURI().getRawPath().substring("/chsProxy/".length());
                int slash = rest.indexOf('/');
                String origin = new String(Base64.getDecoder().decode(rest.substring(0, slash)), StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                HttpURLConnection conn = (HttpURLConnection) new URL(origin + rest.substring(slash + 1)
                        + (query == null ? "" : "?" + query)).openConnection();
                byte[] body;
                try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toByteArray();
                }
                exchange.getResponseHeaders().set("Content-Type", String.valueOf(conn.getContentType()));
                exchange.sendResponseHeaders(conn.getResponseCode(), body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return true;
    }

    @Implementation
    protected static synchronized boolean CAProxyExit() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        PARAMS.clear();
        return true;
    }

    @Implementation
    protected static boolean CAProxyStart(String proxyHost, String token) {
        return server != null;
    }

    @Implementation
    protected static boolean CAProxyStop() {
        return true;
    }

    @Implementation
    protected static boolean CAProxySetParam(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        PARAMS.put(key, value);
        return true;
    }
}
