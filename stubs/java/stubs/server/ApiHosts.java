/*
 * Stand-in for the app's API host (testapi.live.example, and the https release host when the
 * live.api.release.url property points here): the envelope {code,msg,data,timeStamp} for the
 * /publics, /user, /statistics and /data endpoints of HttpService and EgpService. Answers from
 * stubs/data/api (config, area check, channels, programmes, plans, users, orders) and from what was
 * posted: logins confirmed by a scan, favourites, subscriptions, feedback, orders, boxes located by
 * the relocation QR (/publics/locate). Orders stay unpaid unless a test calls markPaid. The QR
 * images the config links to (/publics/qr/*.png) are drawn from their own address. Its channel
 * calls answer the line-up of the box's area (HuNan, HeBei and HuBei: the area SDK stand-in's
 * channels, see channels(cp)); its streams (/live/) are playlists over the .ts files in
 * stubs/data/api, finished ones for a catch-up.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiHosts implements StandInServer.Host {

    public static final String HOST = "testapi.live.example";
    public static final String RELEASE_HOST = "api.live.example";
    /** The app's play-URL DES setting (DES.SETTING); StandInServer.start gives it a made-up test key. */
    public static final String DES_SETTING = "live.playurl.des";

    /** login key -> token once a phone confirmed it (POST /user/scan). */
    private static final Map<String, String> LOGINS = new ConcurrentHashMap<>();
    /** token -> collected channel ids. */
    private static final Map<String, Set<String>> FAVOURITES = new ConcurrentHashMap<>();
    /** token -> subscribed epg ids per channel ("channelId/epgId"). */
    private static final Map<String, Set<String>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    /** order no -> order (with "token", "planId", "status"). */
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** every feedback, report and failure report received, as its parameters plus "path". */
    public static final List<Map<String, String>> POSTED = Collections.synchronizedList(new ArrayList<>());

    /**
     * The area the check answers (its cp, e.g. "5" HuBei), for tests and the start
     * (STUBS_AREA=5 tools/start): the matching rule's answer with this cp and its cpList name.
     */
    public static final String AREA_PROPERTY = "stubs.area";

    /** box MAC -> cp it was located in by a phone that scanned the relocation QR (GET /publics/locate). */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();
    /** every order the pay QRs were made for, in order, with the plan id and pay type asked for. */
    public static final List<JSONObject> ORDERS_MADE = Collections.synchronizedList(new ArrayList<>());
    /** the key of the latest login QR handed out, and how many login polls came in. */
    private static volatile String lastLoginKey;
    public static final AtomicInteger LOGIN_POLLS = new AtomicInteger();

    /** Test hook: the phone that scanned the latest login QR confirms it as this user. */
    public static void scanLatestLogin(String userId) throws IOException {
        for (Object o : users()) {
            JSONObject u = (JSONObject) o;
            if (lastLoginKey != null && u.getString("userId").equals(userId)) {
                LOGINS.put(lastLoginKey, u.getString("token"));
            }
        }
    }

    /** Test hook: forgets every relocation (null) or binds a box to an area cp, as /publics/locate does. */
    public static void bind(String mac, String cp) {
        if (mac == null) {
            BOUND.clear();
        } else {
            BOUND.put(mac.toUpperCase(Locale.US), cp);
        }
    }

    /** Test hook: area rules that replace those of area.json (null: back to the data file). */
    private static volatile JSONArray areaRules;

    public static void setAreaRules(String rulesJson) {
        areaRules = rulesJson == null ? null : JSON.parseArray(rulesJson);
    }

    /** Test hook: marks an order paid and makes its user a member (nothing else ever does). */
    public static void markPaid(String orderNo) {
        JSONObject order = ORDERS.get(orderNo);
        if (order != null) {
            order.put("status", 1);
            order.put("paytime", System.currentTimeMillis() / 1000);
            PushHosts.push(order.getString("token"), null, "pay", null);
        }
    }

    @Override
    public boolean serves(String host) {
        return HOST.equals(host) || RELEASE_HOST.equals(host) || "127.0.0.1".equals(host);
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String token = p.get("token");
        p.put("path", path);
        path = path.replaceAll("//+", "/");
        switch (path) {
            case "/publics/timestamp":
                ok(ex, obj("timeStamp", now()));
                return;
            case "/publics/baseconfig":
                ok(ex, guideDates(JSON.parseObject(StandInServer.readData("api/config.json"))));
                return;
            case "/publics/sdkenable":
                ok(ex, obj("enable", "1"));
                return;
            case "/publics/hnip":
            case "/publics/isBindMac":
                ok(ex, areaCheck(p.get("mac")));
                return;
            case "/publics/gethuashucp": {
                JSONObject local = areaCheck(p.get("mac"));
                local.put("cp", "8");
                ok(ex, local);
                return;
            }
            case "/publics/getBindMacInfo": {
                JSONObject local = areaCheck(p.get("mac"));
                ok(ex, obj("province", local.getString("province"), "locateUrl", "http://" + HOST + "/publics/locate?mac=" + p.get("mac")));
                return;
            }
            case "/publics/locate": {
                // the phone that scanned the relocation QR may pick the box's area (cp); the push
                // server tells the box the result
                if (p.containsKey("cp")) {
                    bind(p.get("mac"), p.get("cp"));
                }
                JSONObject local = areaCheck(p.get("mac"));
                PushHosts.push(null, null, "xcxposition", obj("isTrue", local.getIntValue("isTrue")));
                ok(ex, local);
                return;
            }
            case "/publics/cp":
                ok(ex, JSON.parseObject(StandInServer.readData("api/area.json")).getJSONArray("cpList"));
                return;
            case "/publics/adlist":
                ok(ex, obj("list", channels(cp(p)).getJSONArray("ads")));
                return;
            case "/publics/viplist":
                ok(ex, obj("list", JSON.parseObject(StandInServer.readData("api/plans.json")).getJSONArray("plans")));
                return;
            case "/publics/channel":
                ok(ex, channelDetail(cp(p), p.get("channelId")));
                return;
            case "/publics/protocol":
                StandInServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>协议 " + p.get("index") + "</h1></body></html>");
                return;
            case "/user/info": {
                JSONObject user = user(token);
                if (token == null || token.isEmpty()) {
                    ok(ex, null); // a guest: no user
                } else if (user == null) {
                    fail(ex, 403, "请重新登录");
                } else {
                    ok(ex, user);
                }
                return;
            }
            case "/user/qrcode": {
                String key = UUID.randomUUID().toString();
                lastLoginKey = key;
                ok(ex, obj("key", key, "url", "http://" + HOST + "/user/scan?key=" + key, "pollingTime", 1, "pollingAllTime", 6));
                return;
            }
            case "/user/scan": {
                // the phone that scanned the login QR confirms it for one of the stand-in accounts
                String userId = p.get("userId");
                for (Object o : users()) {
                    JSONObject u = (JSONObject) o;
                    if (userId == null || userId.equals(u.getString("userId"))) {
                        LOGINS.put(p.get("key"), u.getString("token"));
                        ok(ex, null);
                        return;
                    }
                }
                fail(ex, 404, "no such user");
                return;
            }
            case "/user/polling": {
                LOGIN_POLLS.incrementAndGet();
                String key = p.get("key") != null ? p.get("key") : p.get("ticket");
                String loggedIn = key == null ? null : LOGINS.get(key);
                if (loggedIn == null) {
                    fail(ex, 1, "waiting");
                } else {
                    // the same account's other boxes are logged out
                    PushHosts.push(loggedIn, p.get("deviceId"), "login", obj("msg", "账号已在其他设备登录"));
                    ok(ex, obj("token", loggedIn));
                }
                return;
            }
            case "/user/dblogin":
                ok(ex, obj("token", user(p.get("dbtoken")) != null ? p.get("dbtoken") : null));
                return;
            case "/user/channellist":
                ok(ex, obj("list", favourites(cp(p), token, p.get("channelId"))));
                return;
            case "/user/channel": {
                if (user(token) == null) {
                    fail(ex, 403, "请先登录");
                    return;
                }
                Set<String> set = FAVOURITES.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
                if ("1".equals(p.get("action"))) {
                    set.add(p.get("channelId"));
                } else {
                    set.remove(p.get("channelId"));
                }
                // the app counts an answer without data as failed
                ok(ex, obj("channelId", p.get("channelId"), "action", p.get("action")));
                return;
            }
            case "/user/sub": {
                if (user(token) == null) {
                    fail(ex, 403, "请先登录");
                    return;
                }
                Set<String> set = SUBSCRIPTIONS.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
                String entry = p.get("channelId") + "/" + p.get("epgId");
                if (subscriptionClash(ex, token, entry, p)) {
                    return;
                }
                if ("1".equals(p.get("cancel"))) {
                    set.remove(entry);
                } else {
                    set.add(entry);
                    // the push server tells the box when the programme starts
                    PushHosts.pushAt(parseLong(p.get("startTime")), () -> set.contains(entry), token, "subscribe",
                            obj("channelId", p.get("channelId"), "cateId", p.get("cateId"), "channelName", p.get("channelName"),
                                    "epgId", p.get("epgId"), "epgName", p.get("epgName"), "startTime", parseLong(p.get("startTime"))));
                }
                ok(ex, obj("channelId", p.get("channelId"), "epgId", p.get("epgId"), "epgName", p.get("epgName")));
                return;
            }
            case "/user/sublist": {
                JSONArray list = new JSONArray();
                for (String entry : token == null ? Collections.<String>emptySet() : SUBSCRIPTIONS.getOrDefault(token, Collections.emptySet())) {
                    String[] parts = entry.split("/", 2);
                    if (p.get("channelId") == null || parts[0].equals(p.get("channelId"))) {
                        list.add(obj("channelId", parts[0], "epgId", parts[1]));
                    }
                }
                ok(ex, obj("list", list));
                return;
            }
            case "/user/order":
                ok(ex, newOrder(token, p));
                return;
            case "/user/orderlist":
                ok(ex, orderPage(token, p));
                return;
            case "/user/quitqrcode":
                ok(ex, obj("code", "q-" + now(), "ticket", UUID.randomUUID().toString(), "url", "http://" + HOST + "/user/quit"));
                return;
            case "/user/ws":
            case "/user/feedback":
            case "/statistics/export":
                POSTED.add(p);
                ok(ex, null);
                return;
            case "/data/category":
                ok(ex, obj("list", channels(cp(p)).getJSONArray("categories")));
                return;
            case "/data/channel":
                ok(ex, obj("list", dataChannels(cp(p), p.get("categoryId"), p.get("channelId"))));
                return;
            case "/data/epg":
                // btime/etime are PHP times (seconds), as the config's guide days give them
                ok(ex, obj("list", programmes(cp(p), p.get("channelId"), parseLong(p.get("btime")) * 1000, parseLong(p.get("etime")) * 1000)));
                return;
            case "/data/playurl":
                if (channelDetail(cp(p), p.get("channelId")) == null) {
                    fail(ex, 404, "no such channel");
                    return;
                }
                ok(ex, obj("protocol", JSONArray.parseArray("[{\"transcode\":[{\"url\":\"" + dataPlayUrl(p) + "\"}]}]")));
                return;
            default:
                if (path.startsWith("/publics/qr/") && path.endsWith(".png")) {
                    StandInServer.reply(ex, 200, "image/png", qrPng("http://" + HOST + path.substring(0, path.length() - 4)));
                    return;
                }
                if (path.startsWith("/live/") && path.endsWith(".m3u8")) {
                    StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl", playlist(path.substring(6, path.length() - 5), p));
                    return;
                }
                if (path.matches("/live/[^/]+/\\d+\\.ts")) {
                    long seq = parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - 3));
                    StandInServer.reply(ex, 200, "video/mp2t", java.nio.file.Files.readAllBytes(StandInServer.dataFile("api/seg" + seq % 3 + ".ts").toPath()));
                    return;
                }
                POSTED.add(p);
                fail(ex, 404, "no such endpoint " + path);
        }
    }

    /**
     * The /data/playurl URL: as is for ChongQing (cp "3"), else DES-CBC and Base64 with the key and
     * IV of the setting the app decodes with (DES.SETTING, "key,iv").
     */
    private static String dataPlayUrl(Map<String, String> p) throws IOException {
        // what was asked (action, times) rides along on the stream URL
        StringBuilder url = new StringBuilder(playUrl(p.get("channelId")));
        for (String key : new String[]{"action", "starttime", "length", "epgId", "btime", "etime"}) {
            if (p.get(key) != null) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(p.get(key));
            }
        }
        if ("3".equals(areaCheck(p.get("mac")).getString("cp"))) {
            return url.toString();
        }
        try {
            String[] setting = System.getProperty(DES_SETTING, ",").split(",", 2);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(setting[0].getBytes(), "DES"),
                    new javax.crypto.spec.IvParameterSpec(setting[1].getBytes()));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(url.toString().getBytes("UTF-8")));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Length of a segment of the API host's streams, in seconds. */
    private static final int SEGMENT_SECONDS = 10;

    /**
     * A stream of the API host: for a catch-up (HeNan's action=review with its length in seconds,
     * ChongQing's btime..etime in ms) a finished playlist as long as that, else a live window of
     * three segments ending now.
     */
    private static String playlist(String channelId, Map<String, String> p) {
        long seconds = "review".equals(p.get("action")) ? parseLong(p.get("length"))
                : p.get("etime") != null ? (parseLong(p.get("etime")) - parseLong(p.get("btime"))) / 1000 : 0;
        long first = seconds > 0 ? 0 : now() / SEGMENT_SECONDS - 3;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long left = seconds > 0 ? seconds : 3 * SEGMENT_SECONDS, seq = first; left > 0; left -= SEGMENT_SECONDS, seq++) {
            m3u8.append("#EXTINF:").append(Math.min(left, SEGMENT_SECONDS)).append(".000,\n/live/").append(channelId)
                    .append('/').append(seq).append(".ts\n");
        }
        return m3u8.append(seconds > 0 ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    static String playUrl(String channelId) {
        return "http://" + HOST + "/live/" + channelId + ".m3u8";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** subscriptions by token and programme start time, for the clash a subscription must confirm (code 106). */
    private static final Map<String, Map<String, JSONObject>> SUBSCRIBED_AT = new ConcurrentHashMap<>();

    /**
     * A second programme at a start time already subscribed is answered with code 106 and the one
     * subscribed then, until the box resends with confirm=1, which replaces it.
     */
    private static boolean subscriptionClash(HttpExchange ex, String token, String entry, Map<String, String> p) throws IOException {
        Map<String, JSONObject> byTime = SUBSCRIBED_AT.computeIfAbsent(token, k -> new ConcurrentHashMap<>());
        String at = String.valueOf(p.get("startTime"));
        JSONObject before = byTime.get(at);
        if ("1".equals(p.get("cancel"))) {
            byTime.remove(at);
            return false;
        }
        if (before != null && !entry.equals(before.getString("channelId") + "/" + before.getString("epgId"))) {
            if (!"1".equals(p.get("confirm"))) {
                reply(ex, 106, "该时段已预约其他节目", before);
                return true;
            }
            SUBSCRIPTIONS.get(token).remove(before.getString("channelId") + "/" + before.getString("epgId"));
        }
        byTime.put(at, obj("channelId", p.get("channelId"), "epgId", p.get("epgId"), "epgName", p.get("epgName")));
        return false;
    }

    /** The guide's days (the menu's date column): tomorrow, today and the six days before, newest first. */
    private static JSONObject guideDates(JSONObject config) {
        JSONArray dates = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        for (int i = -1; i < 7; i++) {
            long btime = day.getTimeInMillis() / 1000;
            String name = i == -1 ? "明天" : i == 0 ? "今天" : weekdays[day.get(Calendar.DAY_OF_WEEK) - 1];
            dates.add(obj("name", name, "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                    "day", new SimpleDateFormat("MM-dd", Locale.US).format(day.getTime()), "btime", btime, "etime", btime + 86399));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        config.put("date", dates);
        return config;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void ok(HttpExchange ex, Object data) throws IOException {
        reply(ex, 0, "success", data);
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        reply(ex, code, msg, null);
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JSONObject envelope = obj("code", code, "msg", msg, "data", data, "timeStamp", now());
        StandInServer.reply(ex, 200, "application/json; charset=utf-8", envelope.toJSONString());
    }

    /** The area (cp) of the box asking (its mac), whose line-up the channel calls answer. */
    private static String cp(Map<String, String> p) throws IOException {
        return areaCheck(p.get("mac")).getString("cp");
    }

    static JSONObject areaCheck(String mac) throws IOException {
        String boundCp = mac == null ? null : BOUND.get(mac.toUpperCase(Locale.US));
        if (boundCp != null) {
            for (Object o : JSON.parseObject(StandInServer.readData("api/area.json")).getJSONArray("cpList")) {
                JSONObject area = (JSONObject) o;
                if (area.getString("cp").equals(boundCp)) {
                    return obj("isTrue", 1, "cp", boundCp, "resultCode", 0, "message", area.getString("name"),
                            "splashBgPic", "kuandai", "province", area.getString("name"));
                }
            }
        }
        JSONArray rules = areaRules != null ? areaRules : JSON.parseObject(StandInServer.readData("api/area.json")).getJSONArray("rules");
        for (Object o : rules) {
            JSONObject rule = (JSONObject) o;
            String prefix = rule.getString("macPrefix");
            if ("*".equals(prefix) || (mac != null && mac.toUpperCase(Locale.US).startsWith(prefix.toUpperCase(Locale.US)))) {
                JSONObject local = (JSONObject) rule.clone();
                local.remove("macPrefix");
                return chosenArea(local);
            }
        }
        return obj("isTrue", 0, "resultCode", 1, "message", "不在指定区域");
    }

    /** The answer moved to the area named by AREA_PROPERTY, when one is set. */
    private static JSONObject chosenArea(JSONObject local) throws IOException {
        String cp = System.getProperty(AREA_PROPERTY, "");
        if (!cp.isEmpty()) {
            for (Object o : JSON.parseObject(StandInServer.readData("api/area.json")).getJSONArray("cpList")) {
                JSONObject area = (JSONObject) o;
                if (cp.equals(area.getString("cp"))) {
                    local.put("cp", cp);
                    local.put("message", area.getString("name"));
                    local.put("province", area.getString("name"));
                }
            }
        }
        return local;
    }

    /**
     * The line-up of an area (cp) in the form of api/channels.json, from one source per area: in
     * HuNan (1), HeBei (2) and HuBei (5) the channels that the area SDK's stand-in serves, under its
     * ids (one it refuses or whose signal is lost is left out); elsewhere api/channels.json.
     */
    private static JSONObject channels(String cp) throws IOException {
        JSONObject api = JSON.parseObject(StandInServer.readData("api/channels.json"));
        JSONObject all = obj("categoryId", "all", "categoryName", "全部");
        JSONArray categories = new JSONArray();
        JSONArray channels = new JSONArray();
        if ("1".equals(cp)) {
            JSONObject hunan = JSON.parseObject(StandInServer.readData("hunan/channels.json"));
            for (Object o : hunan.getJSONArray("categoryList")) {
                categories.add(obj("categoryId", ((JSONObject) o).getString("id"), "categoryName", ((JSONObject) o).getString("name")));
            }
            for (Object o : hunan.getJSONArray("channelList")) {
                JSONObject c = (JSONObject) o;
                // isPay: free 0, trial 1, paid 2
                channels.add(lineUpChannel(c.getString("channelId"), c.getString("channelName"), c.getString("channelNumber"),
                        c.getString("categoryId").split("\\|"), String.valueOf(Arrays.asList("free", "trial", "paid").indexOf(c.getString("pay"))),
                        c.getLongValue("maxShiftTime"), true));
            }
        } else if ("2".equals(cp)) {
            JSONObject hebei = JSON.parseObject(StandInServer.readData("hebei/channels.json"), Feature.OrderedField);
            categories.add(all);
            categories.addAll(hebei.getJSONArray("categories"));
            for (Map.Entry<String, Object> e : hebei.getJSONObject("channels").entrySet()) {
                JSONObject c = (JSONObject) e.getValue();
                if (c.getIntValue("resultCode") == 0) {
                    channels.add(lineUpChannel(e.getKey(), c.getString("name"), c.getString("number"),
                            new String[]{"all", c.getString("category")}, "0", 7200, true));
                }
            }
        } else if ("5".equals(cp)) {
            categories.add(all);
            for (Object o : JSON.parseObject(StandInServer.readData("hubei/channels.json")).getJSONArray("categories")) {
                JSONObject category = (JSONObject) o;
                categories.add(obj("categoryId", category.getString("categoryCode"), "categoryName", category.getString("categoryDisplayName")));
                for (Object ch : category.getJSONArray("channels")) {
                    JSONObject c = (JSONObject) ch;
                    if (!c.getBooleanValue("signalLost")) {
                        channels.add(lineUpChannel(c.getString("channelCode"), c.getString("channelDisplayName"), c.getString("channelDisplayNum"),
                                new String[]{"all", category.getString("categoryCode")}, "0", c.getIntValue("isSupportMove") == 1 ? 7200 : 0,
                                !c.getString("backStreamUri").isEmpty()));
                    }
                }
            }
        } else {
            return api;
        }
        return obj("categories", categories, "channels", channels, "ads", api.getJSONArray("ads"));
    }

    private static JSONObject lineUpChannel(String id, String name, String number, String[] categories, String isPay,
                                            long maxTimeShift, boolean replay) {
        return obj("channelId", id, "channelName", name, "channelNumber", number, "categories", JSON.toJSON(categories),
                "isPay", isPay, "maxTimeShift", maxTimeShift, "replay", replay);
    }

    private static JSONArray users() throws IOException {
        return JSON.parseObject(StandInServer.readData("api/users.json")).getJSONArray("users");
    }

    private static JSONObject user(String token) throws IOException {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Object o : users()) {
            JSONObject u = (JSONObject) o;
            if (token.equals(u.getString("token"))) {
                JSONObject user = (JSONObject) u.clone();
                user.remove("token");
                if (user.containsKey("vipDays")) {
                    user.put("vetime", now() + user.getLongValue("vipDays") * 24 * 3600);
                    user.remove("vipDays");
                }
                for (JSONObject order : ORDERS.values()) {
                    if (token.equals(order.getString("token")) && order.getIntValue("status") == 1) {
                        long base = Math.max(user.getLongValue("vetime"), now());
                        user.put("isVip", 1);
                        user.put("vetime", base + order.getLongValue("days") * 24 * 3600);
                    }
                }
                return user;
            }
        }
        return null;
    }

    private static JSONObject channelDetail(String cp, String channelId) throws IOException {
        for (Object o : channels(cp).getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("channelId").equals(channelId)) {
                return obj("channelId", channelId, "name", c.getString("channelName"),
                        "num", c.getIntValue("channelNumber"), "isPay", c.getString("isPay"),
                        "maxShiftTime", c.getString("maxTimeShift"), "playUrl", playUrl(channelId));
            }
        }
        return null;
    }

    private static JSONArray favourites(String cp, String token, String channelId) throws IOException {
        JSONArray list = new JSONArray();
        Set<String> set = token == null ? null : FAVOURITES.get(token);
        if (set == null) {
            return list;
        }
        for (String id : set) {
            if (channelId == null || channelId.equals(id)) {
                JSONObject detail = channelDetail(cp, id);
                if (detail != null) {
                    list.add(detail);
                }
            }
        }
        return list;
    }

    /** Channels of a category, or of an id list ("a|b" or "a,b,"), in the /data/channel form. */
    private static JSONArray dataChannels(String cp, String cateId, String idList) throws IOException {
        List<String> ids = new ArrayList<>();
        if (idList != null) {
            for (String id : idList.split("[|,]")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Object o : channels(cp).getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            boolean match = !ids.isEmpty() ? ids.contains(c.getString("channelId"))
                    : cateId == null || c.getJSONArray("categories").contains(cateId);
            if (match) {
                JSONArray now = programmes(cp, c.getString("channelId"), System.currentTimeMillis(), System.currentTimeMillis());
                JSONObject current = now.isEmpty() ? null : now.getJSONObject(0);
                list.add(obj("channelId", c.getString("channelId"), "channelName", c.getString("channelName"),
                        "channelNumber", c.getString("channelNumber"), "logo", "", "isPay", c.getString("isPay"),
                        "maxTimeShift", c.getLongValue("maxTimeShift"), "replay", c.getBooleanValue("replay"),
                        "showLimitedFree", false, "sdkPlay", true, "hlsurl", playUrl(c.getString("channelId")),
                        "currentEpg", current == null ? null : obj("epgId", current.getString("epgId"), "epgName", current.getString("epgName"))));
            }
        }
        return list;
    }

    /** The guide of a channel between two times (ms), built day by day from its daily schedule. */
    static JSONArray programmes(String cp, String channelId, long from, long to) throws IOException {
        JSONArray daily = JSON.parseObject(StandInServer.readData("api/programmes.json")).getJSONObject("daily").getJSONArray(channelId);
        JSONArray list = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from == 0 ? System.currentTimeMillis() : from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long end = to == 0 ? day.getTimeInMillis() + 24 * 3600 * 1000L : to;
        if ("5".equals(cp)) {
            // HuBei: the guide holds the area SDK's programmes (their ids go back to the SDK for catch-up)
            for (Object[] p : HuBeiHosts.programmes(channelId, from == 0 ? day.getTimeInMillis() : from, end)) {
                list.add(obj("epgId", p[0], "epgName", p[1], "startTime", p[2], "endTime", p[3]));
            }
            return list;
        }
        if (daily == null) {
            return list;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        while (day.getTimeInMillis() <= end) {
            for (Object o : daily) {
                JSONObject item = (JSONObject) o;
                long start = day.getTimeInMillis() + minutes(item.getString("start")) * 60000L;
                long stop = day.getTimeInMillis() + minutes(item.getString("end")) * 60000L;
                if (stop > (from == 0 ? day.getTimeInMillis() : from) && start <= end) {
                    list.add(obj("epgId", channelId + "-" + dayFormat.format(new Date(start)) + "-" + item.getString("start").replace(":", ""),
                            "epgName", item.getString("name"), "startTime", start, "endTime", stop));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static JSONObject newOrder(String token, Map<String, String> p) throws IOException {
        JSONObject plan = null;
        for (Object o : JSON.parseObject(StandInServer.readData("api/plans.json")).getJSONArray("plans")) {
            JSONObject candidate = (JSONObject) o;
            if (candidate.getString("id").equals(p.get("pid")) || candidate.getJSONObject("products").getString("planId").equals(p.get("planId"))) {
                plan = candidate;
            }
        }
        String orderNo = "DL" + System.currentTimeMillis() + (ORDERS.size() + 1);
        JSONObject order = obj("orderno", orderNo, "token", token, "ctime", now(), "paytime", 0,
                "productName", plan == null ? "" : plan.getString("name"), "status", 0,
                "payprice", plan == null ? "0" : plan.getString("price"), "invoice", false,
                "days", plan == null ? 0 : plan.getIntValue("days"));
        ORDERS.put(orderNo, order);
        JSONObject made = (JSONObject) order.clone();
        made.put("pid", p.get("pid"));
        made.put("qrcodeType", p.get("qrcodeType"));
        ORDERS_MADE.add(made);
        return obj("orderNo", orderNo, "qrCodeTime", 5, "qrCodeContent", "http://" + HOST + "/pay?orderNo=" + orderNo);
    }

    private static JSONObject orderPage(String token, Map<String, String> p) throws IOException {
        JSONArray all = new JSONArray();
        JSONArray given = JSON.parseObject(StandInServer.readData("api/orders.json")).getJSONObject("orders").getJSONArray(String.valueOf(token));
        if (given != null) {
            for (Object o : given) {
                JSONObject order = (JSONObject) ((JSONObject) o).clone();
                long ctime = now() - order.getLongValue("daysAgo") * 24 * 3600;
                order.remove("daysAgo");
                order.put("ctime", ctime);
                order.put("paytime", ctime + 60);
                all.add(order);
            }
        }
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("token") != null && order.getString("token").equals(token)) {
                JSONObject shown = (JSONObject) order.clone();
                shown.remove("token");
                shown.remove("days");
                all.add(shown);
            }
        }
        int page = Math.max(1, (int) parseLong(p.getOrDefault("page", "1")));
        int limit = Math.max(1, (int) parseLong(p.getOrDefault("limit", "10")));
        JSONArray pageList = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            pageList.add(all.get(i));
        }
        return obj("currentPage", page, "totalPage", Math.max(1, (all.size() + limit - 1) / limit), "list", pageList);
    }

    /** A QR code image (PNG) of the given text, as the config's QR image links (e.g. exitQrcode) show. */
    private static byte[] qrPng(String text) throws IOException {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }
}
