/*
 * Stand-in for the HuBei living SDK's servers: the "liveapi" host (auth, channel/category list,
 * programme guide, channel and programme stream URIs, event reports) and the CDN host that serves
 * the signed HLS playlists. Channels and stream URIs come from stubs/data/hubei/channels.json, the
 * daily programme template from stubs/data/hubei/schedule.json; issued tokens and posted reports
 * are remembered in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HuBeiHosts implements StandInServer.Host {
    public static final String API_HOST = "liveapi.example";
    public static final String CDN_HOST = "cdn.hubei-live.example";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter CODE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    /** suid -> token issued by /sdkconfig/auth. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Decoded bodies posted to /statistics/report, oldest first. */
    private static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();
    /** Paths of every liveapi request, oldest first. */
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();
    private static final Set<String> AUTH_FAILURES = ConcurrentHashMap.newKeySet();

    public HuBeiHosts() {
        // the auth URL is https: the stand-in answers it as plain HTTP through the proxy
        if (System.getProperty("hubei.auth.url") == null) {
            System.setProperty("hubei.auth.url", "http://" + API_HOST + "/sdkconfig/auth");
        }
    }

    @Override
    public boolean serves(String host) {
        return API_HOST.equals(host) || CDN_HOST.equals(host);
    }

    /** The event reports posted so far (each the decoded "data" object). */
    public static List<JSONObject> reports() {
        return new ArrayList<>(REPORTS);
    }

    /** The liveapi paths requested so far. */
    public static List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    /** Forgets posted reports and calls (issued tokens stay valid). */
    public static void clear() {
        REPORTS.clear();
        CALLS.clear();
        AUTH_FAILURES.clear();
    }

    /** Makes the next auth calls for this appId answer 500, as a server fault would. */
    public static void failAuthFor(String appId) {
        AUTH_FAILURES.add(appId);
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        try {
            if (CDN_HOST.equals(host)) {
                cdn(exchange, path);
            } else {
                CALLS.add(path);
                api(exchange, path);
            }
        } catch (JSONException e) {
            StandInServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- liveapi ----

    private void api(HttpExchange exchange, String path) throws IOException, JSONException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        JSONObject wrapper = new JSONObject(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
        String data = wrapper.optString("data");
        if (data.isEmpty() || !wrapper.optString("md5").matches("[0-9A-F]{32}")) {
            answer(exchange, 400100, "bad request: data and md5 expected", null);
            return;
        }
        JSONObject params = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        if ("/statistics/report".equals(path)) {
            REPORTS.add(params);
            answer(exchange, 200, "ok", new JSONObject());
            return;
        }
        if ("/sdkconfig/auth".equals(path)) {
            auth(exchange, params);
            return;
        }
        String token = SESSIONS.get(params.optString("suid"));
        if (token == null || !token.equals(params.optString("token"))) {
            answer(exchange, 400102, "token invalid", null);
            return;
        }
        JSONObject channels = new JSONObject(StandInServer.readData("hubei/channels.json"));
        JSONObject schedule = new JSONObject(StandInServer.readData("hubei/schedule.json"));
        switch (path) {
            case "/live/channel/epg":
                answer(exchange, 200, "ok", epg(channels, schedule));
                return;
            case "/live/channel/program":
                programs(exchange, params, channels, schedule);
                return;
            case "/live/channel/stream":
            case "/live/program/stream":
                stream(exchange, params, channels, schedule);
                return;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "no such api " + path);
        }
    }

    private void auth(HttpExchange exchange, JSONObject params) throws IOException, JSONException {
        String appId = params.optString("appId");
        if (AUTH_FAILURES.contains(appId)) {
            StandInServer.reply(exchange, 500, "text/plain", "server error");
            return;
        }
        if (appId.isEmpty() || params.optString("appSecret").isEmpty()) {
            answer(exchange, 400101, "app not authorized", null);
            return;
        }
        String suid = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(suid, token);
        answer(exchange, 200, "ok", new JSONObject().put("suid", suid).put("token", token));
    }

    private JSONObject epg(JSONObject channels, JSONObject schedule) throws JSONException {
        JSONArray categories = channels.getJSONArray("categories");
        long now = System.currentTimeMillis();
        for (int i = 0; i < categories.length(); i++) {
            JSONArray list = categories.getJSONObject(i).getJSONArray("channels");
            for (int j = 0; j < list.length(); j++) {
                JSONObject channel = list.getJSONObject(j);
                channel.remove("liveStreamUri");
                channel.remove("moveStreamUri");
                channel.remove("backStreamUri");
                channel.remove("signalLost");
                JSONObject current = programAt(schedule, channel.getString("channelCode"), now);
                channel.put("currentProgramCode", current.getString("programCode"));
                channel.put("currentProgramDisplayName", current.getString("programDisplayName"));
            }
        }
        return new JSONObject().put("categories", categories);
    }

    private void programs(HttpExchange exchange, JSONObject params, JSONObject channels, JSONObject schedule)
            throws IOException, JSONException {
        String channelCode = params.optString("channelCode");
        if (channel(channels, channelCode) == null) {
            answer(exchange, 404001, "channel not found", null);
            return;
        }
        ZoneId zone = ZoneId.of(schedule.getString("timeZone"));
        LocalDate today = LocalDate.now(zone);
        List<LocalDate> days = new ArrayList<>();
        String date = params.optString("date");
        if (date.isEmpty()) {
            for (int back = schedule.getInt("catchUpDays"); back >= 0; back--) {
                days.add(today.minusDays(back));
            }
        } else {
            try {
                days.add(LocalDate.parse(date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6)
                        + "-" + date.substring(6) : date, DAY));
            } catch (RuntimeException e) {
                answer(exchange, 400103, "bad date " + date, null);
                return;
            }
        }
        JSONArray programs = new JSONArray();
        for (LocalDate day : days) {
            programs.put(new JSONObject()
                    .put("dateStr", day.format(DAY))
                    .put("timestamp", day.atStartOfDay(zone).toInstant().toEpochMilli())
                    .put("programData", day(schedule, channelCode, day)));
        }
        answer(exchange, 200, "ok", new JSONObject().put("programs", programs));
    }

    private void stream(HttpExchange exchange, JSONObject params, JSONObject channels, JSONObject schedule)
            throws IOException, JSONException {
        String channelCode = params.optString("channelCode");
        JSONObject channel = channel(channels, channelCode);
        if (channel == null) {
            answer(exchange, 404001, "channel not found", null);
            return;
        }
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject()
                .put("channelCode", channelCode)
                .put("channelLiveStreamUri", channel.getString("liveStreamUri"))
                .put("channelMoveStreamUri", channel.getString("moveStreamUri"));
        String programCode = params.optString("programCode");
        if (programCode.isEmpty()) {
            JSONObject current = programAt(schedule, channelCode, now);
            data.put("programCode", "")
                    .put("programLiveStreamUri", "")
                    .put("programBackStreamUri", "")
                    .put("programStartTime", current.getLong("programStartTime"))
                    .put("programEndTime", current.getLong("programEndTime"));
        } else {
            JSONObject program = program(schedule, channelCode, programCode);
            if (program == null || program.getLong("programStartTime") > now) {
                answer(exchange, 404002, "program not available " + programCode, null);
                return;
            }
            data.put("programCode", programCode)
                    .put("programLiveStreamUri", channel.getString("liveStreamUri"))
                    .put("programBackStreamUri", channel.getString("backStreamUri"))
                    .put("programStartTime", program.getLong("programStartTime"))
                    .put("programEndTime", program.getLong("programEndTime"));
        }
        answer(exchange, 200, "ok", data);
    }

    private static void answer(HttpExchange exchange, int status, String message, JSONObject data)
            throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("status", status).put("message", message)
                .put("systemTimestamp", System.currentTimeMillis());
        if (data != null) {
            reply.put("data", data);
        }
        StandInServer.reply(exchange, 200, "application/json;charset=utf-8", reply.toString());
    }

    private static JSONObject channel(JSONObject channels, String code) throws JSONException {
        JSONArray categories = channels.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray list = categories.getJSONObject(i).getJSONArray("channels");
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getString("channelCode").equals(code)) {
                    return list.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** One day's programmes from the channel's template (or the default one), back to back. */
    /**
     * The SDK's programmes of a channel overlapping from..to (ms) as {code, name, start, end}: the
     * app's backend lists these as the HuBei area's guide, whose ids HuBeiPlayView hands back to
     * the SDK for catch-up.
     */
    public static List<Object[]> programmes(String channelCode, long from, long to) throws IOException {
        try {
            JSONObject schedule = new JSONObject(StandInServer.readData("hubei/schedule.json"));
            ZoneId zone = ZoneId.of(schedule.getString("timeZone"));
            List<Object[]> out = new ArrayList<>();
            LocalDate last = Instant.ofEpochMilli(to).atZone(zone).toLocalDate();
            for (LocalDate d = Instant.ofEpochMilli(from).atZone(zone).toLocalDate(); !d.isAfter(last); d = d.plusDays(1)) {
                JSONArray programs = day(schedule, channelCode, d);
                for (int i = 0; i < programs.length(); i++) {
                    JSONObject p = programs.getJSONObject(i);
                    if (p.getLong("programEndTime") > from && p.getLong("programStartTime") <= to) {
                        out.add(new Object[] {p.getString("programCode"), p.getString("programDisplayName"),
                                p.getLong("programStartTime"), p.getLong("programEndTime")});
                    }
                }
            }
            return out;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONArray day(JSONObject schedule, String channelCode, LocalDate day) throws JSONException {
        JSONObject templates = schedule.getJSONObject("programs");
        JSONArray template = templates.has(channelCode) ? templates.getJSONArray(channelCode)
                : templates.getJSONArray("default");
        ZoneId zone = ZoneId.of(schedule.getString("timeZone"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < template.length(); i++) {
            JSONObject entry = template.getJSONObject(i);
            ZonedDateTime start = day.atTime(LocalTime.parse(entry.getString("start"))).atZone(zone);
            ZonedDateTime end = i + 1 < template.length()
                    ? day.atTime(LocalTime.parse(template.getJSONObject(i + 1).getString("start"))).atZone(zone)
                    : day.plusDays(1).atStartOfDay(zone);
            out.put(new JSONObject()
                    .put("programCode", channelCode + "_" + start.format(CODE_TIME))
                    .put("programDisplayName", entry.getString("name"))
                    .put("programStartTime", start.toInstant().toEpochMilli())
                    .put("programEndTime", end.toInstant().toEpochMilli()));
        }
        return out;
    }

    private static JSONObject programAt(JSONObject schedule, String channelCode, long time) throws JSONException {
        ZoneId zone = ZoneId.of(schedule.getString("timeZone"));
        JSONArray programs = day(schedule, channelCode, Instant.ofEpochMilli(time).atZone(zone).toLocalDate());
        for (int i = 0; i < programs.length(); i++) {
            JSONObject p = programs.getJSONObject(i);
            if (p.getLong("programStartTime") <= time && time < p.getLong("programEndTime")) {
                return p;
            }
        }
        return programs.getJSONObject(programs.length() - 1);
    }

    private static JSONObject program(JSONObject schedule, String channelCode, String programCode) throws JSONException {
        String prefix = channelCode + "_";
        if (!programCode.startsWith(prefix) || programCode.length() != prefix.length() + 12) {
            return null;
        }
        LocalDate day;
        try {
            day = LocalDate.parse(programCode.substring(prefix.length(), prefix.length() + 8),
                    DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
        JSONArray programs = day(schedule, channelCode, day);
        for (int i = 0; i < programs.length(); i++) {
            if (programs.getJSONObject(i).getString("programCode").equals(programCode)) {
                return programs.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- CDN ----

    /**
     * /live|move|back/&lt;channel&gt;/index.m3u8 with auth_key=&lt;expiry s&gt;-&lt;rand&gt;-0-&lt;sign&gt;
     * (an expired or missing key gets 403). back needs lhs_start_unix_ms_8/lhs_vodend_unix_ms_8 of
     * an ended range inside the catch-up days and gives a VOD playlist of that length; live/move give a sliding live
     * playlist, lhs_offset_unix_ms_8 milliseconds behind live (at most two hours).
     */
    private void cdn(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = StandInServer.params(exchange);
        String[] parts = path.split("/");
        JSONObject channels = new JSONObject(StandInServer.readData("hubei/channels.json"));
        JSONObject channel = parts.length == 4 ? channel(channels, parts[2]) : null;
        if (channel == null || !"index.m3u8".equals(parts[3])) {
            StandInServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String[] key = query.getOrDefault("auth_key", "").split("-");
        long now = System.currentTimeMillis();
        if (key.length != 4 || !key[0].matches("\\d+") || Long.parseLong(key[0]) < now / 1000
                || !key[1].matches("[0-9a-f]{32}") || key[3].isEmpty()) {
            StandInServer.reply(exchange, 403, "text/plain", "auth_key missing or expired");
            return;
        }
        JSONObject schedule = new JSONObject(StandInServer.readData("hubei/schedule.json"));
        int segment = schedule.getInt("segmentSeconds");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(segment).append('\n');
        if ("back".equals(parts[1])) {
            long start = parseLong(query.get("lhs_start_unix_ms_8"));
            long end = parseLong(query.get("lhs_vodend_unix_ms_8"));
            long oldest = now - schedule.getInt("catchUpDays") * 24 * 3600 * 1000L;
            if (start < oldest || end <= start || end > now) {
                StandInServer.reply(exchange, 404, "text/plain", "no recording for this range");
                return;
            }
            m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
            long left = end - start;
            for (int i = 0; left > 0; i++) {
                long ms = Math.min(left, segment * 1000L);
                m3u8.append(String.format("#EXTINF:%.3f,\n%d_%d.ts\n", ms / 1000.0, start / 1000, i));
                left -= ms;
            }
            m3u8.append("#EXT-X-ENDLIST\n");
        } else {
            long offset = parseLong(query.get("lhs_offset_unix_ms_8"));
            if (offset < 0 || offset > 2 * 60 * 60 * 1000L) {
                StandInServer.reply(exchange, 400, "text/plain", "offset out of range");
                return;
            }
            long first = (now - offset) / (segment * 1000L) - 3;
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            // a channel whose signal is lost keeps an empty window
            long count = channel.optBoolean("signalLost") ? 0 : 3;
            for (long seq = first; seq < first + count; seq++) {
                m3u8.append("#EXTINF:").append(segment).append(".000,\n").append(seq).append(".ts\n");
            }
        }
        StandInServer.reply(exchange, 200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
