/*
 * Stand-in for the outside servers that the app and its SDKs talk to (the app's API host, report,
 * update, push, image and each area SDK's servers). One HTTP server on this machine; the code keeps
 * its own hosts and Java's http.proxyHost/http.proxyPort aim plain HTTP at this server, which
 * answers each request by its Host header and path. Each Host class answers from its data files
 * under stubs/data and from what was posted to it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One outside host (or group of hosts) that the stand-in answers for. */
    public interface Host {
        boolean serves(String host);

        void handle(HttpExchange exchange, String path) throws IOException;
    }

    private static final List<Host> HOSTS = new ArrayList<>();
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and points http.proxyHost/http.proxyPort at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            create();
        }
        // every start points the properties at this server again: test classes in another
        // Robolectric sandbox (another class loader) run their own server meanwhile
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        // no kept-alive connection may reach another sandbox's server
        System.setProperty("http.keepAlive", "false");
        System.setProperty("stubs.server", "http://127.0.0.1:" + port);
        System.setProperty(ApiHosts.DES_SETTING, System.getProperty(ApiHosts.DES_SETTING, "tk4test1,iv4test1"));
        System.setProperty("live.push.url", PushHosts.start());
        return port;
    }

    private static void create() throws IOException {
        registerHosts();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void registerHosts() {
        // each part's stand-in hosts are added here
        add(new UpdateHosts());
        add(new HuBeiHosts());
        add(new HuNanHosts());
        add(new HeBeiHosts());
        add(new AquaPaaSHosts());
        add(new WasuHosts());
        add(new ApiHosts());
        add(new PushHosts());
        add(new ReportHosts());
    }

    public static synchronized void add(Host host) {
        HOSTS.add(host);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            for (Host h : HOSTS) {
                if (h.serves(host)) {
                    h.handle(exchange, path);
                    return;
                }
            }
            reply(exchange, 404, "text/plain", "no stand-in for " + host);
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static File dataFile(String name) {
        return new File(System.getProperty("stubs.data", "stubs/data"), name);
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters, and for a form POST its fields too. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void reply(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        reply(exchange, code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
