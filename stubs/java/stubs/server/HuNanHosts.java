/*
 * Stand-in for the HuNan area SDK's servers: the start-up (EPG index), AAA (licence, live auth),
 * media-asset (play address), channel (categories, channels, programme guide) and log hosts, and
 * the CDN the play addresses point at (live, and a finished playlist for a catch-up). Answers from
 * stubs/data/hunan and from what was posted; paid channels stay unpaid (live auth type "none", no
 * rights) unless a test calls markPaid; a box that the API host's area check places outside HuNan
 * gets status 0202 with the relocation QR.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HuNanHosts implements StandInServer.Host {

    /** user id -> user token of each licensed user. */
    private static final Map<String, String> LICENSED = new ConcurrentHashMap<>();
    /** play auth sign -> channel it was issued for. */
    private static final Map<String, String> SIGNS = new ConcurrentHashMap<>();
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    /** every report received, as its query parameters plus "path". */
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());

    /** Test hook: marks a channel paid for a user (nothing else ever does). */
    public static void markPaid(String userId, String channelId) {
        PAID.add(userId + "/" + channelId);
    }

    @Override
    public boolean serves(String host) {
        return host.endsWith(".hunan.example");
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Map<String, String> p = StandInServer.params(ex);
        JSONObject data = JSON.parseObject(StandInServer.readData("hunan/channels.json"));
        if (host.startsWith("cdn.")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            long catchUp = catchUpSeconds(p);
            if (name.endsWith(".m3u8")) {
                StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl",
                        catchUp > 0 ? catchUp(catchUp) : StandInServer.readData("hunan/index.m3u8"));
            } else if (StandInServer.dataFile("hunan/" + name).isFile() && name.endsWith(".ts")) {
                StandInServer.reply(ex, 200, "video/mp2t", Files.readAllBytes(StandInServer.dataFile("hunan/" + name).toPath()));
            } else {
                StandInServer.reply(ex, 404, "text/plain", "no such file");
            }
            return;
        }
        if (host.startsWith("log.")) {
            p.put("path", path);
            REPORTS.add(p);
            StandInServer.reply(ex, 200, "text/plain", new byte[0]);
            return;
        }
        switch (path) {
            case "/IPTV_EPG/StartUp/EPGIndex":
                if (isEmpty(p.get("subProjectId"))) {
                    json(ex, result("1", "subProjectId missing"));
                } else {
                    StandInServer.reply(ex, 200, "application/json", StandInServer.readData("hunan/epg_index.json"));
                }
                return;
            case "/dalsaria/v1/terminal/license":
                license(ex, p);
                return;
            case "/dangbei/v1/terminal/liveDetailAuth":
                liveAuth(ex, p, data);
                return;
            case "/GetPlayAddressByIdV2":
                playAddress(ex, p, data);
                return;
            case "/GetCategorysById": {
                JSONObject r = result("0", "ok");
                r.put("categoryList", data.getJSONArray("categoryList"));
                json(ex, r);
                return;
            }
            case "/GetChannelsList":
                channels(ex, p, data);
                return;
            case "/GetPlaybillsByChannelId":
                playbills(ex, p, data);
                return;
            default:
                StandInServer.reply(ex, 404, "text/plain", "no such path " + path);
        }
    }

    /** The length (s) of a catch-up that starttime and endtime (yyyyMMddHHmmss) ask for; 0 for live or time shift. */
    private static long catchUpSeconds(Map<String, String> p) {
        try {
            SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            return Math.max(0, (time.parse(p.get("endtime")).getTime() - time.parse(p.get("starttime")).getTime()) / 1000);
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A finished playlist of that many seconds over the data's segments (10 s each). */
    private static String catchUp(long seconds) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (long i = 0, left = seconds; left > 0; i++, left -= 10) {
            m3u8.append("#EXTINF:").append(Math.min(left, 10)).append(".000,\nseg").append(i % 3).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }

    private void license(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject d = JSON.parseObject(p.get("data"));
        String token = d == null ? null : d.getString("userToken");
        if (isEmpty(token) || isEmpty(p.get("sign"))) {
            json(ex, aaa(1, "0101", "user token or sign missing", null));
            return;
        }
        String userId = "u" + Integer.toHexString(token.hashCode());
        LICENSED.put(userId, token);
        JSONObject msg = new JSONObject();
        msg.put("user_id", userId);
        msg.put("license", "lic-" + UUID.randomUUID());
        msg.put("token", "ca-" + Integer.toHexString((userId + token).hashCode()));
        json(ex, aaa(0, "0000", "ok", msg));
    }

    private void liveAuth(HttpExchange ex, Map<String, String> p, JSONObject data) throws IOException {
        JSONObject d = JSON.parseObject(p.get("data"));
        String userId = d.getString("userId");
        if (userId == null || !LICENSED.containsKey(userId)) {
            json(ex, aaa(1, "0103", "terminal not licensed", null));
            return;
        }
        // a box that the API host's area check places outside HuNan: 0202 with the relocation QR
        String mac = String.valueOf(d.getString("mac")).replace('-', ':');
        if (!"1".equals(ApiHosts.areaCheck(mac).getString("cp"))) {
            JSONObject qr = new JSONObject();
            qr.put("qrCodeUrl", "http://" + ApiHosts.HOST + "/publics/locate?mac=" + mac);
            json(ex, aaa(1, "0202", qr.toJSONString(), null));
            return;
        }
        JSONObject channel = channel(data, d.getString("tv_channel"));
        JSONObject msg = new JSONObject();
        String pay = channel == null ? "" : channel.getString("pay");
        // no rights (type none): an unknown channel, or a paid one that the user has not bought
        boolean unpaid = "paid".equals(pay) && !PAID.contains(userId + "/" + channel.getString("channelId"));
        msg.put("type", channel == null || unpaid ? "none" : "trial".equals(pay) ? "half" : "pass");
        msg.put("tryTimes", "trial".equals(pay) ? 3 : 0);
        String stamp = String.valueOf(System.currentTimeMillis());
        String sign = UUID.randomUUID().toString().replace("-", "");
        if (channel != null) {
            SIGNS.put(sign, channel.getString("channelId"));
        }
        msg.put("authTimestamp", stamp);
        msg.put("playAuthSign", sign);
        json(ex, aaa(0, "0000", "ok", msg));
    }

    private void playAddress(HttpExchange ex, Map<String, String> p, JSONObject data) throws IOException {
        String videoId = p.get("videoId");
        if (videoId == null || !videoId.equals(SIGNS.remove(String.valueOf(p.get("playAuthSign"))))) {
            json(ex, result("2", "play auth sign invalid"));
            return;
        }
        JSONObject channel = channel(data, videoId);
        String address = "http://cdn.hunan.example/live/" + videoId + "/index.m3u8";
        if (!isEmpty(p.get("beginTime")) && !isEmpty(p.get("endTime"))) {
            address += "?starttime=" + p.get("beginTime") + "&endtime=" + p.get("endTime");
        }
        JSONObject r = result("0", "ok");
        r.put("playAddress", address);
        r.put("encryption", channel.getString("encryption"));
        json(ex, r);
    }

    private void channels(HttpExchange ex, Map<String, String> p, JSONObject data) throws IOException {
        JSONArray list = new JSONArray();
        String category = p.get("categoryId");
        String ids = p.get("channelIds");
        for (Object o : data.getJSONArray("channelList")) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            boolean wanted = ids != null ? ("|" + ids + "|").contains("|" + c.getString("channelId") + "|")
                    : category == null || ("|" + c.getString("categoryId") + "|").contains("|" + category + "|");
            if (!wanted) {
                continue;
            }
            c.remove("pay");
            c.remove("encryption");
            if ("1".equals(p.get("includePlaybill"))) {
                String now = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
                JSONArray schedule = data.getJSONArray("schedule");
                for (int i = 0; i < schedule.size(); i++) {
                    JSONObject s = schedule.getJSONObject(i);
                    if (now.compareTo(s.getString("beginTime")) >= 0 && now.compareTo(s.getString("endTime")) < 0) {
                        JSONObject bill = new JSONObject();
                        bill.put("id", c.getString("channelId") + "-" + i);
                        bill.put("name", s.getString("name"));
                        c.put("currPlaybill", bill);
                    }
                }
            }
            list.add(c);
        }
        JSONObject r = result("0", "ok");
        r.put("channelList", list);
        json(ex, r);
    }

    private void playbills(HttpExchange ex, Map<String, String> p, JSONObject data) throws IOException {
        String channelId = p.get("channelId");
        if (channel(data, channelId) == null) {
            json(ex, result("3", "no such channel"));
            return;
        }
        String day = isEmpty(p.get("beginDate")) ? new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                : p.get("beginDate").replace("-", "");
        JSONArray list = new JSONArray();
        JSONArray schedule = data.getJSONArray("schedule");
        for (int i = 0; i < schedule.size(); i++) {
            JSONObject s = (JSONObject) schedule.getJSONObject(i).clone();
            s.put("channelId", channelId);
            s.put("id", channelId + "-" + day + "-" + i);
            s.put("canReplay", 1);
            list.add(s);
        }
        JSONObject dayBlock = new JSONObject();
        dayBlock.put("day", day);
        dayBlock.put("scheduleList", list);
        JSONObject r = result("0", "ok");
        r.put("datas", Collections.singletonList(dayBlock));
        json(ex, r);
    }

    private static JSONObject channel(JSONObject data, String id) {
        for (Object o : data.getJSONArray("channelList")) {
            if (((JSONObject) o).getString("channelId").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject result(String state, String reason) {
        JSONObject result = new JSONObject();
        result.put("state", state);
        result.put("reason", reason);
        JSONObject r = new JSONObject();
        r.put("result", result);
        return r;
    }

    private static JSONObject aaa(int err, String status, String errMsg, JSONObject msg) {
        JSONObject r = new JSONObject();
        r.put("err", err);
        r.put("status", status);
        r.put("err_msg", errMsg);
        r.put("msg", msg);
        return r;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        StandInServer.reply(ex, 200, "application/json", body.toJSONString());
    }
}
