/*
 * Stand-in for the push server (push.live.example / testpush.live.example): its HTTP timestamp
 * endpoint, answered through the stand-in server, and its WebSocket endpoint, a Java-WebSocket
 * server on a loopback port (system property live.push.url). A connection gets the binary
 * {cmd:"connect",data:{ws_id}} frame; pings are counted; the API stand-in pushes
 * {cmd:"push_message",data:{action,wsData}} frames when it records a payment, a subscribed
 * programme starting, a relocation or a login on another device.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushHosts implements StandInServer.Host {

    /** Pings received from the clients. */
    public static final AtomicInteger PINGS = new AtomicInteger();

    private static WebSocketServer server;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push-stand-in-timer");
        t.setDaemon(true);
        return t;
    });

    @Override
    public boolean serves(String host) {
        return "push.live.example".equals(host) || "testpush.live.example".equals(host);
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        if ("/timestamp".equals(path)) {
            JSONObject reply = new JSONObject();
            reply.put("meta", obj("status_code", 200));
            reply.put("data", obj("timestamp", System.currentTimeMillis() / 1000));
            StandInServer.reply(ex, 200, "application/json; charset=utf-8", reply.toJSONString());
        } else {
            StandInServer.reply(ex, 404, "text/plain", "no such endpoint " + path);
        }
    }

    /** Starts the WebSocket server once; returns its ws:// URL. */
    static synchronized String start() throws IOException {
        if (server == null) {
            CountDownLatch started = new CountDownLatch(1);
            // built and run on a daemon thread, so that its worker threads are daemons too
            Thread thread = new Thread(() -> newServer(started).run(), "push-stand-in");
            thread.setDaemon(true);
            thread.start();
            try {
                started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    private static WebSocketServer newServer(CountDownLatch started) {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                Map<String, String> query = query(handshake.getResourceDescriptor());
                if (query.get("sign") == null || query.get("deviceid") == null) {
                    conn.close(1008, "unsigned");
                    return;
                }
                conn.setAttachment(query);
                send(conn, obj("cmd", "connect", "data", obj("ws_id", UUID.randomUUID().toString())));
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if ("ping".equals(JSONObject.parseObject(message).getString("cmd"))) {
                    PINGS.incrementAndGet();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.setConnectionLostTimeout(0);
        return server;
    }

    /** Open connections of a user token (null: of every user). */
    public static int connections(String userId) {
        int n = 0;
        for (WebSocket conn : server == null ? java.util.Collections.<WebSocket>emptyList() : server.getConnections()) {
            n += matches(conn, userId, null) ? 1 : 0;
        }
        return n;
    }

    /** Closes every connection from the server side (as a server restart would). */
    public static void dropAll() {
        for (WebSocket conn : server.getConnections()) {
            conn.close(1001, "going away");
        }
    }

    /**
     * Pushes an action to the connections of a user token (null: any user), leaving out one device
     * (null: none).
     */
    public static void push(String userId, String exceptDevice, String action, Object wsData) {
        if (server == null) {
            return;
        }
        JSONObject frame = obj("cmd", "push_message", "data",
                obj("action", action, "wsData", wsData == null ? "" : JSONObject.toJSONString(wsData)));
        for (WebSocket conn : server.getConnections()) {
            if (matches(conn, userId, exceptDevice)) {
                send(conn, frame);
            }
        }
    }

    /** Pushes at a given time (ms), if the condition still holds then. */
    static void pushAt(long timeMillis, java.util.function.BooleanSupplier still, String userId, String action, Object wsData) {
        TIMER.schedule(() -> {
            if (still.getAsBoolean()) {
                push(userId, null, action, wsData);
            }
        }, Math.max(0, timeMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    private static boolean matches(WebSocket conn, String userId, String exceptDevice) {
        Map<String, String> query = conn.getAttachment();
        return query != null && conn.isOpen()
                && (userId == null || userId.equals(query.get("userid")))
                && (exceptDevice == null || !exceptDevice.equals(query.get("deviceid")));
    }

    private static void send(WebSocket conn, JSONObject frame) {
        conn.send(frame.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String resource) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = URI.create(resource).getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
