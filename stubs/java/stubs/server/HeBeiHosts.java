/*
 * Stand-in for the HeBei area SDK's servers: the play portal (/api/Play, base64 query in, base64
 * JSON out), the CDN (live, time-shift and playback playlists over the tiny .ts files in
 * stubs/data/hebei) and the statistics host (play actions and online status, remembered). Its
 * channels.json is also the area's line-up that the API stand-in lists.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HeBeiHosts implements StandInServer.Host {
    /** Segment length of the CDN's streams, in seconds. */
    static final int SEGMENT_SECONDS = 2;
    /** Segments in a live window. */
    static final int WINDOW = 3;

    /** Every statistics report received: its decoded data fields plus "path". */
    public static final List<Map<String, String>> STATS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean serves(String host) {
        return host.equals("portal.provider.example") || host.equals("stats.provider.example")
                || host.endsWith(".hebei.example");
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Map<String, String> p = StandInServer.params(ex);
        if (host.startsWith("portal.")) {
            portal(ex, path, p);
        } else if (host.startsWith("stats.")) {
            Map<String, String> fields = new LinkedHashMap<>();
            String data = new String(Base64.getDecoder().decode(p.getOrDefault("data", "")), StandardCharsets.UTF_8);
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            fields.put("path", path);
            STATS.add(fields);
            StandInServer.reply(ex, 200, "text/plain", "ok");
        } else {
            cdn(ex, path, p);
        }
    }

    private void portal(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (!path.equals("/api/Play") || p.get("data") == null || !String.valueOf(p.get("checkkey")).startsWith("0x")) {
            StandInServer.reply(ex, 400, "text/plain", "bad request");
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : new String(Base64.getDecoder().decode(p.get("data")), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        JSONObject channel = JSON.parseObject(StandInServer.readData("hebei/channels.json")).getJSONObject("channels").getJSONObject(query.get("id"));
        JSONObject r = new JSONObject();
        if (channel == null || query.get("u") == null) {
            r.put("ResultCode", -404);
            r.put("ResultDesc", "no such channel");
            r.put("MainDomain", "");
            r.put("Path", "");
        } else {
            r.put("ResultCode", channel.getIntValue("resultCode"));
            r.put("ResultDesc", channel.getString("resultDesc") == null ? "ok" : channel.getString("resultDesc"));
            r.put("MainDomain", String.valueOf(channel.getString("mainDomain")));
            r.put("Path", String.valueOf(channel.getString("path")));
        }
        String body = Base64.getEncoder().encodeToString(r.toJSONString().getBytes(StandardCharsets.UTF_8));
        StandInServer.reply(ex, 200, "text/plain", body);
    }

    /**
     * /live/&lt;ch&gt;/index.m3u8: with start and end (seconds) a finished playlist of that span (at
     * most 5 segments), else a live window of WINDOW segments ending delay seconds back from now.
     * Segment /live/&lt;ch&gt;/1_&lt;seq, 10 digits&gt;_0_0.ts is data file seg(seq % 3).ts.
     */
    private void cdn(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[1].equals("live")
                || JSON.parseObject(StandInServer.readData("hebei/channels.json")).getJSONObject("channels").getJSONObject(parts[2]) == null) {
            StandInServer.reply(ex, 404, "text/plain", "not found");
            return;
        }
        String name = parts[3];
        if (name.endsWith(".ts")) {
            long seq = Long.parseLong(name.split("_")[1]);
            byte[] ts = Files.readAllBytes(StandInServer.dataFile("hebei/seg" + (seq % 3) + ".ts").toPath());
            StandInServer.reply(ex, 200, "video/mp2t", ts);
            return;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        long first;
        int count;
        boolean vod = p.get("start") != null && p.get("end") != null;
        if (vod) {
            long start = Long.parseLong(p.get("start"));
            long end = Long.parseLong(p.get("end"));
            first = start / SEGMENT_SECONDS;
            count = (int) Math.max(1, Math.min(5, (end - start) / SEGMENT_SECONDS));
        } else {
            long delay = p.get("delay") == null ? 0 : Long.parseLong(p.get("delay"));
            first = (System.currentTimeMillis() / 1000 - delay) / SEGMENT_SECONDS - WINDOW;
            count = WINDOW;
        }
        m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long seq = first; seq < first + count; seq++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n");
            m3u8.append(String.format(Locale.US, "http://%s/live/%s/1_%010d_0_0.ts\n",
                    ex.getRequestHeaders().getFirst("Host"), parts[2], seq));
        }
        if (vod) {
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString());
    }
}
