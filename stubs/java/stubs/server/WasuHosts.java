/*
 * Stand-in for the WaSu SDK's outside servers: UPM (IP/province lookup, login, logout, rights
 * expiry, price enquiry, location QR and its polling), ZWUGS (pay QR), the pay web page, OBMP (play URL), the CDN
 * edge (302 to a node that serves the stream), Aliyun STS (AssumeRole and the tvid token form),
 * Aliyun SLS (PutLogs, recorded), Aliyun HTTPDNS, and the auth SDK's UPM management and play
 * platforms (Msg-coded JSON posts, RSA channel after device login), and the ad servers (layer-ad
 * strategy, VAST creatives, images, tracking pings, recorded; the YingPu switch). Answers come from stubs/data/wasu/ and from
 * what was posted (sessions, orders, QR sessions, uploaded logs). Billing stands in unpaid: only a
 * test's own code marks an order paid (markPaid) or a location QR scanned (scanLocation).
 * The SDK's https addresses are routed here over plain HTTP through the wasu.*.url properties,
 * which this class sets unless they are already set.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WasuHosts implements StandInServer.Host {

    static final String UPM = "itf-zw.upm.media.example";
    static final String UPM_TEST = "upm-private.develop.devhost.example";
    static final String UGS = "ugs-zw.media.example";
    static final String UGS_TEST = "zwugs-test.media.example";
    static final String OBMP = "ali-epg.obmp.media.example";
    static final String STS = "sts.cn-hangzhou.aliyuncs.com";
    static final String SLS_SUFFIX = ".log.aliyuncs.com";
    static final String HTTPDNS = "httpdns.aliyuncs.com";
    static final String PAY = "pay.example";
    static final String PAY_TEST = "pay-test.example";
    /** Auth SDK platforms (AuthConfig.manageUrl / playUrl). */
    public static final String AUTH_MANAGE = "upm-manage.auth.example";
    public static final String AUTH_PLAY = "upm-play.auth.example";

    /** Ad servers. */
    public static final String AD_STRATEGY = "ad-strategy.example";
    public static final String AD_VAST = "ad-vast.example";
    public static final String AD_IMG = "ad-img.example";
    public static final String AD_TRACK = "ad-track.example";
    public static final String AD_YINGPU = "ad-yingpu.example";
    /** Tracking pings received (path?query). */
    static final List<String> AD_TRACKS = Collections.synchronizedList(new ArrayList<String>());

    /** The auth channel's key pair: the public half is handed out at device login. */
    static final java.security.KeyPair AUTH_KEYS = authKeys();
    /** Auth users by userKey: account. */
    static final Map<String, String> AUTH_SESSIONS = new ConcurrentHashMap<>();

    /** userKey by account + "/" + stbId. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Pay orders by uid: account, planId, price, spOrderId, paid, expireTime. */
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** Location QR sessions by quid: tvId, and the area once scanned. */
    static final Map<String, JSONObject> LOCATION_QRS = new ConcurrentHashMap<>();
    /** Area key by tvId, after a location bind. */
    static final Map<String, String> BOUND_AREAS = new ConcurrentHashMap<>();
    /** Issued STS tokens and their key ids. */
    static final Map<String, String> STS_TOKENS = new ConcurrentHashMap<>();
    /** Every PutLogs body received, with its project host and logstore. */
    static final List<JSONObject> SLS_LOGS = Collections.synchronizedList(new ArrayList<JSONObject>());

    public WasuHosts() {
        route("wasu.upm.url", "http://" + UPM + "/");
        route("wasu.obmp.url", "http://" + OBMP);
        route("wasu.sts.url", "http://" + STS);
        route("wasu.sls.url", "http://cn-hangzhou" + SLS_SUFFIX);
    }

    private static void route(String key, String value) {
        if (System.getProperty(key) == null && value != null) {
            System.setProperty(key, value);
        }
    }

    @Override
    public boolean serves(String host) {
        return host.equals(UPM) || host.equals(UPM_TEST) || host.equals(UGS) || host.equals(UGS_TEST)
                || host.equals(OBMP) || host.equals(STS) || host.equals(PAY) || host.equals(PAY_TEST) || host.equals(AUTH_MANAGE) || host.equals(AUTH_PLAY) || host.startsWith("ad-") && host.endsWith(".example") || host.endsWith(SLS_SUFFIX) || host.equals(HTTPDNS)
                || cdn().containsKey(host) || cdn().containsValue(host);
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (host.equals(UPM) || host.equals(UPM_TEST)) {
            upm(ex, path);
        } else if (host.equals(UGS) || host.equals(UGS_TEST)) {
            ugs(ex, path);
        } else if (host.equals(OBMP)) {
            obmp(ex, path);
        } else if (host.equals(STS)) {
            sts(ex);
        } else if (host.endsWith(SLS_SUFFIX)) {
            sls(ex, host, path);
        } else if (host.equals(HTTPDNS)) {
            httpDns(ex);
        } else if (host.equals(PAY) || host.equals(PAY_TEST)) {
            payPage(ex, path);
        } else if (host.equals(AUTH_MANAGE) || host.equals(AUTH_PLAY)) {
            auth(ex);
        } else if (host.startsWith("ad-")) {
            ads(ex, host, path);
        } else {
            cdnEdge(ex, host, path);
        }
    }

    // ---- test hooks (a test's own code, never the SDK) ----

    /** Marks a pay order paid until expireTime ("yyyy-MM-dd HH:mm:ss"). */
    public static boolean markPaid(String uid, String expireTime) {
        JSONObject order = ORDERS.get(uid);
        if (order == null) {
            return false;
        }
        order.put("paid", true);
        order.put("expireTime", expireTime);
        return true;
    }

    /** Marks a location QR scanned from the given area (a key of areas.json). */
    public static boolean scanLocation(String quid, String areaKey) {
        JSONObject qr = LOCATION_QRS.get(quid);
        if (qr == null) {
            return false;
        }
        qr.put("area", areaKey);
        return true;
    }

    public static List<JSONObject> slsLogs() {
        synchronized (SLS_LOGS) {
            return new ArrayList<>(SLS_LOGS);
        }
    }

    public static List<String> adTracks() {
        synchronized (AD_TRACKS) {
            return new ArrayList<>(AD_TRACKS);
        }
    }

    public static List<JSONObject> orders() {
        return new ArrayList<>(ORDERS.values());
    }

    /** Forgets sessions, orders, QR sessions and received logs; issued STS tokens stay valid. */
    public static void reset() {
        SESSIONS.clear();
        ORDERS.clear();
        LOCATION_QRS.clear();
        BOUND_AREAS.clear();
        SLS_LOGS.clear();
        AUTH_SESSIONS.clear();
        AD_TRACKS.clear();
    }

    // ---- UPM ----

    private void upm(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex);
        if (path.endsWith("/upm-ip/getIP")) {
            JSONObject area = area(BOUND_AREAS.getOrDefault(String.valueOf(q.get("tvId")), "default"));
            area.put("isSuccess", "true");
            json(ex, new JSONObject().fluentPut("code", 0).fluentPut("desc", "").fluentPut("params", area));
        } else if (path.endsWith("/upm-user/live/login")) {
            if (empty(q.get("account")) || empty(q.get("stbId")) || empty(q.get("sign"))) {
                json(ex, result(104, "参数错误"));
                return;
            }
            String key = q.get("account") + "/" + q.get("stbId");
            String userKey = SESSIONS.computeIfAbsent(key, k -> "uk-" + UUID.randomUUID().toString().replace("-", ""));
            json(ex, result(0, "").fluentPut("tl", 0).fluentPut("data", new JSONObject().fluentPut("userKey", userKey)));
        } else if (path.endsWith("/upm-user/live/logout")) {
            if (empty(q.get("account")) || empty(q.get("sign"))) {
                json(ex, result(104, "参数错误"));
                return;
            }
            SESSIONS.remove(q.get("account") + "/" + q.get("stbId"));
            json(ex, result(0, ""));
        } else if (path.endsWith("/upm-plan/live/getUserExpires")) {
            JSONObject paid = paidOrder(q.get("account"), q.get("packageId"));
            json(ex, result(0, "").fluentPut("data", new JSONObject()
                    .fluentPut("packageId", q.get("packageId"))
                    .fluentPut("expireTime", paid == null ? "0" : paid.getString("expireTime"))));
        } else if (path.endsWith("/upm-plan/live/enquiry")) {
            enquiry(ex, q);
        } else if (path.endsWith("/upm-ip/aid/getLocationQR")) {
            JSONObject body = jsonBody(ex);
            if (body == null || empty(body.getString("tvId")) || empty(ex.getRequestHeaders().getFirst("x-sign"))) {
                json(ex, result(104, "参数错误"));
                return;
            }
            String quid = UUID.randomUUID().toString().replace("-", "");
            LOCATION_QRS.put(quid, new JSONObject().fluentPut("tvId", body.getString("tvId")));
            json(ex, result(0, "").fluentPut("data", new JSONObject().fluentPut("expireTime", 60).fluentPut("quid", quid)
                    .fluentPut("qrUrl", "http://" + UPM + "/upm-ip/aid/scan?quid=" + quid)));
        } else if (path.endsWith("/upm-ip/aid/queryUidLocation")) {
            JSONObject body = jsonBody(ex);
            JSONObject qr = body == null ? null : LOCATION_QRS.get(String.valueOf(body.getString("quid")));
            if (qr == null) {
                json(ex, result(1001, "无效的quid"));
            } else if (qr.getString("area") == null) {
                json(ex, result(11, "暂无同步信息"));
            } else {
                BOUND_AREAS.put(qr.getString("tvId"), qr.getString("area"));
                JSONObject area = area(qr.getString("area"));
                area.put("partnerCode", body.getString("partnerCode"));
                json(ex, result(0, "").fluentPut("data", area));
            }
        } else {
            StandInServer.reply(ex, 404, "text/plain", "no such UPM path");
        }
    }

    /** Paid rights play the main URL; otherwise the trial URL, isOrder "0". */
    private void enquiry(HttpExchange ex, Map<String, String> q) throws IOException {
        String account = q.get("account");
        String session = SESSIONS.get(account + "/" + q.get("stbId"));
        if (session == null) {
            json(ex, result(21, "用户未登录"));
            return;
        }
        JSONObject paid = paidOrder(account, null);
        String respUrl = paid != null ? q.get("reqUrl") : q.get("reqFreeUrl");
        json(ex, result(0, "").fluentPut("tl", 0).fluentPut("data", new JSONObject()
                .fluentPut("resourceId", q.get("resourceId"))
                .fluentPut("thirdEnquiry", 0)
                .fluentPut("account", account)
                .fluentPut("respUrl", respUrl == null ? "" : respUrl)
                .fluentPut("isOrder", paid != null ? "1" : "0")
                .fluentPut("expireTime", paid != null ? paid.getString("expireTime") : "")));
    }

    private static JSONObject paidOrder(String account, String planId) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (JSONObject order : ORDERS.values()) {
            if (order.getBooleanValue("paid") && String.valueOf(account).equals(order.getString("account"))
                    && (planId == null || planId.equals(order.getString("planId")))
                    && order.getString("expireTime").compareTo(now) > 0) {
                return order;
            }
        }
        return null;
    }

    // ---- ZWUGS: pay QR ----

    private void ugs(HttpExchange ex, String path) throws IOException {
        if (!path.endsWith("/vipBiz/getQr")) {
            StandInServer.reply(ex, 404, "text/plain", "no such UGS path");
            return;
        }
        JSONObject body = jsonBody(ex);
        if (body == null || empty(body.getString("planId")) || empty(body.getString("userKey"))) {
            json(ex, new JSONObject().fluentPut("code", 0).fluentPut("data",
                    new JSONObject().fluentPut("code", 104).fluentPut("description", "参数错误")));
            return;
        }
        String account = null;
        for (Map.Entry<String, String> e : SESSIONS.entrySet()) {
            if (e.getValue().equals(body.getString("userKey"))) {
                account = e.getKey().substring(0, e.getKey().indexOf('/'));
            }
        }
        if (account == null) {
            json(ex, new JSONObject().fluentPut("code", 21).fluentPut("data",
                    new JSONObject().fluentPut("code", 21).fluentPut("description", "用户未登录")));
            return;
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        ORDERS.put(uid, new JSONObject().fluentPut("uid", uid).fluentPut("account", account)
                .fluentPut("planId", body.getString("planId")).fluentPut("price", body.getString("price"))
                .fluentPut("spOrderId", body.getString("spOrderId")).fluentPut("paid", false));
        json(ex, new JSONObject().fluentPut("code", 0).fluentPut("data", new JSONObject().fluentPut("code", 0)
                .fluentPut("description", "").fluentPut("params", new JSONObject().fluentPut("qrCodeTtl", 300)
                        .fluentPut("qrCodeUrl", "http://" + UGS + "/vipBiz/pay?uid=" + uid).fluentPut("uid", uid))));
    }

    // ---- pay web page: shows the pay QR of the box; nothing here ever pays ----

    private void payPage(HttpExchange ex, String path) throws IOException {
        String tvId = StandInServer.params(ex).get("tvId");
        if (!path.endsWith("/vipBiz/index") || empty(tvId)) {
            StandInServer.reply(ex, 404, "text/plain", "no such page");
            return;
        }
        String qr = "http://" + UGS + "/vipBiz/pay?tvId=" + java.net.URLEncoder.encode(tvId, "UTF-8");
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", StandInServer.readData("wasu/pay_index.html").replace("{qr}", qr));
    }

    // ---- OBMP: play URL ----

    private void obmp(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex);
        JSONObject channel = channels().getJSONObject(String.valueOf(q.get("channelId")));
        if (!path.endsWith("/liveepg/queryUnifiedPlay") || channel == null) {
            json(ex, result(404, "频道不存在"));
            return;
        }
        json(ex, result(200, "").fluentPut("data", channel.getString("play"))
                .fluentPut("channelName", channel.getString("channelName"))
                .fluentPut("hasRecord", channel.getString("hasRecord"))
                .fluentPut("supportShift", channel.getString("supportShift"))
                .fluentPut("failureTime", channel.getString("failureTime"))
                .fluentPut("trialLimit", channel.getString("trialLimit"))
                .fluentPut("trialUrl", channel.getString("trialUrl")));
    }

    // ---- CDN: the edge redirects, the node serves the playlist ----

    private void cdnEdge(HttpExchange ex, String host, String path) throws IOException {
        String node = cdn().getString(host);
        if (node != null) {
            String query = ex.getRequestURI().getRawQuery();
            ex.getResponseHeaders().set("Location", "http://" + node + path + (query == null ? "" : "?" + query));
            StandInServer.reply(ex, 302, "text/plain", "");
        } else if (path.endsWith(".m3u8")) {
            StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl", StandInServer.readData("wasu/index.m3u8"));
        } else {
            StandInServer.reply(ex, 404, "text/plain", "no such stream");
        }
    }

    // ---- STS ----

    private void sts(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.params(ex);
        String keyId = "STS.stand-in." + UUID.randomUUID().toString().substring(0, 8);
        String token = UUID.randomUUID().toString();
        STS_TOKENS.put(token, keyId);
        // Every credential lasts exactly one hour from the request, and any DurationSeconds
        // parameter is ignored; Aliyun STS also defaults to 3600 seconds but honours
        // DurationSeconds within the role's allowed range.
        long expiry = System.currentTimeMillis() + 3600 * 1000L;
        if ("GET".equals(ex.getRequestMethod())) {
            // Only presence is checked here: any non-empty Signature and AccessKeyId pass. RoleArn
            // and RoleSessionName are never looked at. Aliyun STS requires both of those
            // parameters and rejects a request whose signature does not match the caller's
            // AccessKey secret.
            if (!"AssumeRole".equals(q.get("Action")) || empty(q.get("Signature")) || empty(q.get("AccessKeyId"))) {
                json(ex, new JSONObject().fluentPut("Code", "InvalidParameter"), 400);
                return;
            }
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            json(ex, new JSONObject().fluentPut("Credentials", credentials(keyId, token, utc.format(new Date(expiry)))));
        } else {
            JSONObject body = jsonBody(ex);
            if (body == null || empty(body.getString("tvId")) || empty(body.getString("sign"))) {
                json(ex, new JSONObject().fluentPut("Code", "InvalidParameter"), 400);
                return;
            }
            json(ex, credentials(keyId, token,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(expiry))));
        }
    }

    private static JSONObject credentials(String keyId, String token, String expiration) {
        return new JSONObject().fluentPut("AccessKeyId", keyId)
                .fluentPut("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("SecurityToken", token).fluentPut("Expiration", expiration);
    }

    // ---- SLS: PutLogs ----

    private void sls(HttpExchange ex, String host, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-acs-security-token");
        if (!"POST".equals(ex.getRequestMethod()) || !path.matches("/logstores/[^/]+/shards/lb")) {
            json(ex, new JSONObject().fluentPut("errorCode", "InvalidUri"), 404);
            return;
        }
        // The signature after "LOG " is never verified, and a request with no x-acs-security-token
        // header is accepted. Only a token that is present must be one this class issued. Aliyun
        // SLS checks the signature against the key and rejects a mismatch.
        if (auth == null || !auth.startsWith("LOG ") || (token != null && !STS_TOKENS.containsKey(token))) {
            json(ex, new JSONObject().fluentPut("errorCode", "Unauthorized"), 401);
            return;
        }
        JSONObject group = jsonBody(ex);
        if (group == null || group.getJSONArray("__logs__") == null) {
            json(ex, new JSONObject().fluentPut("errorCode", "PostBodyInvalid"), 400);
            return;
        }
        group.put("_project", host.substring(0, host.indexOf('.')));
        group.put("_logstore", path.split("/")[2]);
        SLS_LOGS.add(group);
        ex.getResponseHeaders().set("x-log-requestid", UUID.randomUUID().toString());
        StandInServer.reply(ex, 200, "application/json", "");
    }

    // ---- HTTPDNS ----

    private void httpDns(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.params(ex);
        // Only the path suffix is examined, so any account segment in the path is ignored. Aliyun
        // HTTPDNS expects the account id as the first path segment, as in /{account}/d?host=...
        if (ex.getRequestURI().getPath().endsWith("/ss")) {   // region update: the service addresses
            json(ex, new JSONObject().fluentPut("enable", true)
                    .fluentPut("service_ip", new JSONArray().fluentAdd(HTTPDNS)).fluentPut("service_ipv6", new JSONArray()));
            return;
        }
        String host = q.get("host");
        // Names are resolved from a fixed table in httpdns.json rather than live DNS. A host
        // missing from the table gets an empty ips array.
        String ip = host == null ? null : JSON.parseObject(StandInServer.readData("wasu/httpdns.json")).getString(host);
        JSONArray ips = new JSONArray();
        if (ip != null) {
            ips.add(ip);
        }
        // The ttl is always 60 seconds whatever the host, whereas Aliyun HTTPDNS returns a ttl
        // that varies with the record.
        json(ex, new JSONObject().fluentPut("host", host).fluentPut("ips", ips).fluentPut("ttl", 60));
    }

    // ---- ads ----

    private void ads(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex);
        if (host.equals(AD_STRATEGY)) {
            JSONObject strategy = JSON.parseObject(StandInServer.readData("wasu/ad_strategy.json"))
                    .getJSONObject(String.valueOf(q.get("cid")));
            json(ex, strategy != null ? strategy : result(404, "no strategy"));
        } else if (host.equals(AD_VAST)) {
            String pos = q.get("pos");
            if (empty(pos) || empty(q.get("muid"))) {
                StandInServer.reply(ex, 400, "text/plain", "pos and muid required");
                return;
            }
            StandInServer.reply(ex, 200, "application/xml", StandInServer.readData("wasu/ad_vast.xml").replace("{pos}", pos));
        } else if (host.equals(AD_IMG)) {
            StandInServer.reply(ex, 200, "image/png", java.nio.file.Files.readAllBytes(StandInServer.dataFile("wasu/ad_corner.png").toPath()));
        } else if (host.equals(AD_TRACK)) {
            String query = ex.getRequestURI().getRawQuery();
            AD_TRACKS.add(path + (query == null ? "" : "?" + query));
            StandInServer.reply(ex, 204, "text/plain", "");
        } else if (host.equals(AD_YINGPU)) {
            JSONObject sw = JSON.parseObject(StandInServer.readData("wasu/ad_yingpu.json"))
                    .getJSONObject(path.substring(path.lastIndexOf('/') + 1));
            json(ex, sw != null ? sw : result(404, "no column"));
        } else {
            StandInServer.reply(ex, 404, "text/plain", "no such ad host");
        }
    }

    // ---- auth SDK platforms ----

    private void auth(HttpExchange ex) throws IOException {
        String msg = String.valueOf(ex.getRequestHeaders().getFirst("Msg"));
        boolean encrypted = !"0".equals(String.valueOf(ex.getRequestHeaders().getFirst("V")));
        byte[] raw = StandInServer.body(ex);
        JSONObject body;
        try {
            body = JSON.parseObject(new String(encrypted ? rsa(javax.crypto.Cipher.DECRYPT_MODE, AUTH_KEYS.getPrivate(), raw, 128) : raw,
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            StandInServer.reply(ex, 450, "text/plain", "bad body");
            return;
        }
        JSONObject data = JSON.parseObject(StandInServer.readData("wasu/auth.json"));
        String account = AUTH_SESSIONS.get(String.valueOf(body.getString("userKey")));
        JSONObject out;
        switch (msg) {
            case "1101001": // device register
                out = result(0, "").fluentPut("deviceId", "dev-" + body.getString("tvId"));
                break;
            case "1101002": // device login: the channel key
                out = result(0, "").fluentPut("encryptV", 1).fluentPut("publicKey",
                        java.util.Base64.getEncoder().encodeToString(AUTH_KEYS.getPublic().getEncoded()));
                break;
            case "1102015": { // account login
                JSONObject user = data.getJSONObject("users").getJSONObject(String.valueOf(body.getString("account")));
                if (user == null || !user.getString("passwd").equals(body.getString("passwd"))) {
                    out = result(101, "账号或密码错误");
                } else {
                    String userKey = "auk-" + UUID.randomUUID().toString().replace("-", "");
                    AUTH_SESSIONS.put(userKey, body.getString("account"));
                    out = result(0, "").fluentPut("userKey", userKey).fluentPut("token", UUID.randomUUID().toString())
                            .fluentPut("expireTime", 7200);
                }
                break;
            }
            case "1101009": { // user info
                JSONObject user = account == null ? null : data.getJSONObject("users").getJSONObject(account);
                out = user == null ? result(9, "用户未登录")
                        : result(0, "").fluentPut("account", account).fluentPut("nickName", user.getString("nickName"))
                        .fluentPut("phone", user.getString("phone"));
                break;
            }
            case "1104111": // price of a resource
            case "1104011": {
                JSONObject price = data.getJSONObject("prices").getJSONObject(String.valueOf(body.getString("resourceId")));
                out = price == null ? result(404, "资源不存在")
                        : result(0, "").fluentPut("resourceId", body.getString("resourceId"))
                        .fluentPut("price", price.getDoubleValue("price")).fluentPut("originalPrice", price.getDoubleValue("originalPrice"));
                break;
            }
            case "1104122": // plans on sale
                out = result(0, "").fluentPut("plans", data.getJSONArray("plans"));
                break;
            case "1104029": { // the user's orders (paid or not: only a test marks one paid)
                JSONArray orders = new JSONArray();
                for (JSONObject order : ORDERS.values()) {
                    if (order.getString("account").equals(account)) {
                        orders.add(new JSONObject().fluentPut("orderId", order.getString("uid"))
                                .fluentPut("planId", order.getString("planId"))
                                .fluentPut("expireTime", order.getString("expireTime"))
                                .fluentPut("status", order.getBooleanValue("paid") ? "paid" : "unpaid"));
                    }
                }
                out = account == null ? result(9, "用户未登录") : result(0, "").fluentPut("orders", orders);
                break;
            }
            case "1104046": { // plan expiry of a category
                String planId = null;
                for (Object o : data.getJSONArray("plans")) {
                    JSONObject plan = (JSONObject) o;
                    if (plan.getString("categoryBizId").equals(body.getString("categoryBizId"))
                            || plan.getString("planId").equals(body.getString("planId"))) {
                        planId = plan.getString("planId");
                    }
                }
                JSONObject paid = account == null || planId == null ? null : paidOrder(account, planId);
                out = account == null ? result(9, "用户未登录") : result(0, "").fluentPut("planId", planId)
                        .fluentPut("valid", paid != null).fluentPut("expireTime", paid == null ? "" : paid.getString("expireTime"));
                break;
            }
            default:
                out = result(404, "unsupported Msg " + msg);
                break;
        }
        byte[] text = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (encrypted) {
            try {
                text = rsa(javax.crypto.Cipher.ENCRYPT_MODE, AUTH_KEYS.getPrivate(), text, 117);
            } catch (Exception e) {
                StandInServer.reply(ex, 500, "text/plain", String.valueOf(e));
                return;
            }
            ex.getResponseHeaders().set("V", "1");
        }
        StandInServer.reply(ex, 200, "application/json", text);
    }

    /** An order for an auth SDK account (as the pay platform would take it); unpaid. */
    public static String addAuthOrder(String account, String planId) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        ORDERS.put(uid, new JSONObject().fluentPut("uid", uid).fluentPut("account", account)
                .fluentPut("planId", planId).fluentPut("paid", false));
        return uid;
    }

    private static byte[] rsa(int mode, java.security.Key key, byte[] data, int block) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    private static java.security.KeyPair authKeys() {
        try {
            java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            return gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static JSONObject area(String key) throws IOException {
        JSONObject all = JSON.parseObject(StandInServer.readData("wasu/areas.json"));
        JSONObject area = all.getJSONObject(key);
        return (JSONObject) (area == null ? all.getJSONObject("default") : area).clone();
    }

    private static JSONObject channels() throws IOException {
        return JSON.parseObject(StandInServer.readData("wasu/channels.json"));
    }

    private static JSONObject cdn() {
        try {
            return JSON.parseObject(StandInServer.readData("wasu/cdn.json"));
        } catch (IOException e) {
            return new JSONObject();
        }
    }

    private static JSONObject jsonBody(HttpExchange ex) throws IOException {
        try {
            return JSON.parseObject(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject result(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        json(ex, body, 200);
    }

    private static void json(HttpExchange ex, JSONObject body, int code) throws IOException {
        StandInServer.reply(ex, code, "application/json", body.toJSONString());
    }
}
