/*
 * Stand-in for the self-update server update.vendor.example: POST /api/updatea answers with the
 * newest version described in stubs/data/update/update.json (version, size, md5, urls), and
 * GET /apk/<name> and /icon.png serve the files under stubs/data/update/ (with Range for resumed
 * downloads, at a slow network's pace). The request fields are Base64 (update.util.Encoder) and the token is
 * md5(appkey + code + channel) (update.util.Signer); a request with a wrong token is refused.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class UpdateHosts implements StandInServer.Host {

    /** the paths of the files asked for, with their Range header if any */
    private static final List<String> DOWNLOADS = Collections.synchronizedList(new ArrayList<>());

    public static List<String> downloads() {
        return DOWNLOADS;
    }

    @Override
    public boolean serves(String host) {
        return "update.vendor.example".equals(host);
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if ("/api/updatea".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            check(exchange);
        } else if (path.startsWith("/apk/") || "/icon.png".equals(path)) {
            serveFile(exchange, path);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String appkey = decode(params.get("appkey"));
        String code = decode(params.get("code"));
        String channel = decode(params.get("channel"));
        if (!md5(appkey + code + channel).equals(params.get("token"))) {
            StandInServer.reply(exchange, 403, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        try {
            JSONObject newest = new JSONObject(StandInServer.readData("update/update.json"));
            boolean newer;
            try {
                newer = Integer.parseInt(newest.getString("code")) > Integer.parseInt(code);
            } catch (NumberFormatException e) {
                newer = true;
            }
            newest.put("update", newer ? "Yes" : "No");
            newest.put("channel", channel);
            StandInServer.reply(exchange, 200, "application/json", newest.toString());
        } catch (JSONException e) {
            StandInServer.reply(exchange, 500, "text/plain", "bad update.json: " + e.getMessage());
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        DOWNLOADS.add(range == null ? path : path + " " + range);
        File file = StandInServer.dataFile("update" + path);
        if (path.contains("..") || !file.isFile()) {
            StandInServer.reply(exchange, 404, "text/plain", "no file " + path);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0].trim());
            int end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(bounds[1].trim()), bytes.length - 1) : bytes.length - 1;
            if (start >= bytes.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                StandInServer.reply(exchange, 416, "text/plain", "");
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(bytes, start, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(exchange, 206, type, part);
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, 200, type, bytes);
    }

    /** Sends the body in 4 KB pieces 40 ms apart, as a slow network would, so progress can be seen. */
    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = 0; off < bytes.length; off += 4096) {
                out.write(bytes, off, Math.min(4096, bytes.length - off));
                out.flush();
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
