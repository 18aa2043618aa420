/*
 * Stand-in for the AquaPaaS servers that the com.syterix library (Sichuan area) talks to: the
 * REST host (users and sessions, live channels, schedules and EPG, play URLs, tickets, VOD search,
 * favourites, user data, orders, comments, counters ...), the stream host that serves the play
 * lists, and the bundle-config host of GetBundleSubAsset (the system property
 * aquapaas.bundle.config.host points it here). All of them live under the made-up domain
 * aquapaas.sc.test ("stream." and "config." for the last two). Answers come from the data files
 * under stubs/data/aquapaas/ and from what was posted (kept in memory): view reports (BuriedPoint
 * beacons), executed score actions, assigned coupons, user data. Dates are counted from the day the
 * program runs: the guide repeats a daily schedule, and data times are written "today-N[THH:mm]".
 * HTTP 400 is used only for an access_token the server did not issue, because the client reads 400
 * as "log in again".
 * Billing answers unpaid: a paid product exists only after a test calls grantProduct().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AquaPaaSHosts implements StandInServer.Host {

    /** REST host; streams are on "stream." + DOMAIN, bundle files on "config." + DOMAIN */
    public static final String DOMAIN = "aquapaas.sc.test";
    private static final String DIR = "aquapaas/";
    private static final Gson GSON = new Gson();
    /** query fields that sign or page a request: never a filter */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("app_key", "timestamp", "access_token", "user_id",
            "refresh_token", "start", "end"));
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(?:T(\\d\\d):(\\d\\d))?");

    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> grantedProducts = Collections.synchronizedSet(new HashSet<>());
    private static final Map<String, JsonObject> registered = new LinkedHashMap<>();
    private static final Map<String, JsonArray> favorites = new LinkedHashMap<>();
    private static final Map<String, String> userData = new LinkedHashMap<>();
    private static final Map<String, JsonObject> counters = new LinkedHashMap<>();
    private static final Map<String, JsonArray> commentActions = new LinkedHashMap<>();
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static final List<JsonObject> views = new ArrayList<>();
    private static final List<JsonObject> scoreActions = new ArrayList<>();
    private static final Map<String, String> couponHolders = new LinkedHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger(1);
    /** every request seen, "METHOD path?query", for tests that check what was sent */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AquaPaaSHosts() {
        // GetBundleSubAsset reads a bundle's file from a fixed address unless this names its host
        if (System.getProperty("aquapaas.bundle.config.host") == null) {
            System.setProperty("aquapaas.bundle.config.host", "http://config." + DOMAIN);
        }
    }

    @Override
    public boolean serves(String host) {
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN);
    }

    /** Drops every issued session, as a server restart would: the next signed call gets 400. */
    public static void expireSessions() {
        tokens.clear();
    }

    /** Marks a product as bought by every user (a test's own "paid"). */
    public static void grantProduct(String productId) {
        grantedProducts.add(productId);
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        if (host.startsWith("stream.")) {
            if (path.endsWith(".m3u8")) {
                StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl", StandInServer.readData(DIR + "stream.m3u8"));
            } else {
                StandInServer.reply(ex, 404, "text/plain", "");
            }
            return;
        }
        if (host.startsWith("config.")) {
            Matcher m = Pattern.compile(".*/bundle/([^/]+)\\.json$").matcher(path);
            JsonElement list = m.matches() ? data("bundles.json").getAsJsonObject().get(m.group(1)) : null;
            reply(ex, list == null ? 404 : 200, list == null ? error("bundle.not_found") : list);
            return;
        }
        Map<String, String> q = StandInServer.params(ex);
        String p = path.startsWith("/aquapaas/rest") ? path.substring("/aquapaas/rest".length()) : path;
        String token = q.get("access_token");
        if (token != null && !tokens.contains(token)) {
            reply(ex, 400, error("user.invalid_token"));
            return;
        }
        byte[] raw = "GET".equals(method) || "DELETE".equals(method) ? new byte[0] : StandInServer.body(ex);
        String body = new String(raw, StandardCharsets.UTF_8);
        Matcher m;
        synchronized (AquaPaaSHosts.class) {
            if ("GET".equals(method) && !path.startsWith("/aquapaas/") && !path.startsWith("/wedo/")) {
                viewReport(ex, p, q);
            } else if (p.equals("/configuration/general")) {
                JsonObject o = new JsonObject();
                o.addProperty("server_time", aquaTime(System.currentTimeMillis()));
                reply(ex, 200, o);
            } else if ((m = match("/users/access_token/direct/([^/]+)", p)) != null) {
                reply(ex, 200, session(m.group(1), userByName(m.group(1))));
            } else if (p.equals("/users/access_token/basic")) {
                basicLogin(ex);
            } else if (p.equals("/users/user") && "POST".equals(method)) {
                register(ex, parse(body).getAsJsonObject());
            } else if ((m = match("/users/user_name/([^/]+)", p)) != null) {
                JsonObject u = userByName(m.group(1));
                reply(ex, u == null ? 404 : 200, u == null ? error("user.not_found") : publicUser(u));
            } else if ((m = match("/users/identification/([^/]+)", p)) != null) {
                JsonObject u = find(users(), "identification", m.group(1));
                reply(ex, u == null ? 404 : 200, u == null ? error("user.not_found") : publicUser(u));
            } else if ((m = match("/users/user/([^/]+)", p)) != null) {
                userProfile(ex, method, m.group(1), body);
            } else if ((m = match("/scheduleinfo/channel/([^/]+)", p)) != null) {
                JsonObject c = find(data("channels.json").getAsJsonArray(), "channel_id", m.group(1));
                reply(ex, c == null ? 404 : 200, c == null ? error("channel.not_found") : c);
            } else if (p.equals("/scheduleinfo/channels/")) {
                channelList(ex, q, parse(body).getAsJsonObject());
            } else if ((m = match("/scheduletv/channel/([^/]+)/contenturls", p)) != null) {
                contentUrls(ex, m.group(1), q);
            } else if (p.equals("/scheduletv/channel/schedule")) {
                schedule(ex, q);
            } else if (p.equals("/ticket/checkwithtoken")) {
                checkTicket(ex, q);
            } else if (p.equals("/ticket/available")) {
                available(ex, q);
            } else if (p.matches("/ticket/(tickets(/general)?|tickethistorys)")) {
                JsonArray out = new JsonArray();
                for (String product : new ArrayList<>(grantedProducts)) {
                    out.add(ticket(product));
                }
                reply(ex, 200, out);
            } else if (p.equals("/ticket/validation") || (m = match("/ticket/t-([^/]+)/use", p)) != null) {
                String product = m != null ? m.group(1) : q.getOrDefault("ticket_id", "").replaceFirst("^t-", "");
                boolean ok = grantedProducts.contains(product);
                reply(ex, ok ? 200 : 404, ok ? ticket(product) : error("ticket.not_found"));
            } else if ((m = match("/search/contents/intelligent/([^/]+)", p)) != null) {
                JsonArray out = new JsonArray();
                String keyword = q.getOrDefault("keyword", "");
                for (JsonElement e : docs(m.group(1))) {
                    if (str(e.getAsJsonObject(), "title").contains(keyword)) {
                        out.add(e);
                    }
                }
                list(ex, out, q);
            } else if ((m = match("/search/contents/([^/]+)", p)) != null) {
                JsonArray all = "event".equals(m.group(1)) ? guide(true) : docs(m.group(1));
                list(ex, filter(all, body.isEmpty() ? new JsonArray() : parse(body).getAsJsonArray()), q);
            } else if (p.equals("/search/content_by_id/vod")) {
                JsonArray out = new JsonArray();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    JsonObject d = find(data("vod.json").getAsJsonArray(), "doc_id", id);
                    if (d != null) {
                        out.add(d);
                    }
                }
                reply(ex, 200, out);
            } else if (p.equals("/vod/contents")) {
                JsonObject d = find(data("vod.json").getAsJsonArray(), "provider_asset_id", q.get("provider_asset_id"));
                reply(ex, d == null ? 404 : 200, d == null ? error("content.not_found") : d.get("contents"));
            } else if ((m = match("/favorite/([^/]+)/([^/]+)(?:/([^/]+))?", p)) != null) {
                favorite(ex, method, m.group(1) + "/" + m.group(2), m.group(3), body);
            } else if ((m = match("/userdata/([^/]+/[^/]+/[^/]+)", p)) != null) {
                userData(ex, method, m.group(1), body);
            } else if ((m = match("/counter/(update|get)/([^/]+/[^/]+)", p)) != null) {
                counter(ex, m.group(1), m.group(2), body);
            } else if ((m = match("/comment/public/action/(set|unset)/([^/]+)/([^/]+)/([^/]+)", p)) != null) {
                commentAction(ex, m.group(1), m.group(3) + "/" + m.group(4) + "/" + m.group(2), q);
            } else if ((m = match("/comment/public/comment/action/([^/]+/[^/]+/[^/]+)", p)) != null) {
                JsonObject o = new JsonObject();
                o.add("comment_list", commentActions.getOrDefault(m.group(1), new JsonArray()));
                reply(ex, 200, o);
            } else if (p.equals("/order") || p.startsWith("/order/")) {
                order(ex, method, p, q);
            } else if ((m = match("/usertags/([^/]+)/([^/]*)", p)) != null) {
                userTags(ex, m.group(1), m.group(2), q);
            } else if ((m = match("/multiapp/viewhistory/(subscriber|useraction|deleteflag)/([^/]+)", p)) != null) {
                viewHistory(ex, m.group(1), m.group(2), q);
            } else if ((m = match("/action/(preexecute|execute)", p)) != null) {
                scoreAction(ex, "execute".equals(m.group(1)), q);
            } else if ((m = match("/score/([^/]+)(?:/([^/]+)/history)?", p)) != null) {
                score(ex, m.group(1), m.group(2));
            } else if (p.equals("/navigation/trees")) {
                trees(ex, q);
            } else if ((m = match("/navigation/trees/([^/]+)/(.*)", p)) != null) {
                node(ex, m.group(1), m.group(2), q);
            } else if ((m = match("/announcement/terminal/(topic|post)/([^/]+)", p)) != null) {
                announcement(ex, "topic".equals(m.group(1)), m.group(2), q);
            } else if (p.equals("/homework")) {
                reply(ex, 200, pick(data("homework.json").getAsJsonObject().getAsJsonArray("homework"), q, "publishes"));
            } else if ((m = match("/coupon/([^/]+)(/assign)?", p)) != null) {
                coupon(ex, m.group(1), m.group(2) != null, q);
            } else {
                fromTable(ex, method, p);
            }
        }
    }

    // ----- users and sessions -----

    private static JsonArray users() throws IOException {
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        for (JsonElement e : data("users.json").getAsJsonArray()) {
            byName.put(str(e.getAsJsonObject(), "user_name"), e.getAsJsonObject());
        }
        byName.putAll(registered);
        JsonArray all = new JsonArray();
        for (JsonObject u : byName.values()) {
            all.add(u);
        }
        return all;
    }

    private static JsonObject userByName(String name) throws IOException {
        return find(users(), "user_name", name);
    }

    private static JsonObject session(String name, JsonObject user) {
        String token = "at-" + sequence.getAndIncrement();
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user != null ? str(user, "user_id") : "boss-" + name);
        o.addProperty("user_name", name);
        o.addProperty("access_token", token);
        o.addProperty("refresh_token", "rt-" + token);
        o.addProperty("token_life", 3600);
        if (user != null && user.has("nick_name")) {
            o.add("nick_name", user.get("nick_name"));
        }
        return o;
    }

    private static void basicLogin(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            JsonObject u = userByName(pair[0]);
            if (u != null && pair.length == 2 && pair[1].equals(str(u, "password"))) {
                reply(ex, 200, session(pair[0], u));
                return;
            }
        }
        reply(ex, 401, error("user.wrong_password"));
    }

    private static void register(HttpExchange ex, JsonObject body) throws IOException {
        String name = str(body, "user_name");
        if (name.isEmpty() || userByName(name) != null) {
            reply(ex, 409, error("user.exist"));
            return;
        }
        body.addProperty("user_id", "u-" + sequence.getAndIncrement());
        registered.put(name, body);
        reply(ex, 201, publicUser(body));
    }

    private static void userProfile(HttpExchange ex, String method, String uid, String body) throws IOException {
        JsonObject u = find(users(), "user_id", uid);
        if (u == null) {
            reply(ex, 404, error("user.not_found"));
            return;
        }
        if ("PUT".equals(method)) {
            JsonObject changes = parse(body).getAsJsonObject();
            JsonObject copy = u.deepCopy();
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                copy.add(e.getKey(), e.getValue());
            }
            registered.put(str(copy, "user_name"), copy);
            u = copy;
        }
        reply(ex, 200, publicUser(u));
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("tags");
        return o;
    }

    // ----- live -----

    private static void channelList(HttpExchange ex, Map<String, String> q, JsonObject body) throws IOException {
        JsonArray out = new JsonArray();
        JsonArray search = body.has("search") ? body.getAsJsonArray("search") : new JsonArray();
        for (JsonElement e : data("channels.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            boolean ok = true;
            for (JsonElement s : search) {
                for (Map.Entry<String, JsonElement> cond : s.getAsJsonObject().entrySet()) {
                    String want = cond.getValue().getAsString().replaceFirst("^==\\s*", "");
                    JsonElement have = c.get(cond.getKey());
                    ok &= have != null && (have.isJsonArray() ? have.getAsJsonArray().contains(new JsonPrimitive(want))
                            : have.getAsString().equals(want));
                }
            }
            if (ok) {
                out.add(c);
            }
        }
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int pagen = Integer.parseInt(q.getOrDefault("pagen", "1000"));
        JsonArray page = new JsonArray();
        for (int i = start; i < out.size() && i < start + pagen; i++) {
            page.add(out.get(i));
        }
        ex.getResponseHeaders().set("x-aqua-total-count", String.valueOf(out.size()));
        reply(ex, 200, page);
    }

    private static void contentUrls(HttpExchange ex, String channelId, Map<String, String> q) throws IOException {
        JsonElement list = data("contenturls.json").getAsJsonObject().get(channelId);
        if (list == null) {
            reply(ex, 404, error("channel.not_found"));
            return;
        }
        String extra = q.containsKey("shifttime") ? "?shifttime=" + q.get("shifttime") + "&shiftend=" + q.getOrDefault("shiftend", "")
                : q.containsKey("delay") ? "?delay=" + q.get("delay") : "";
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("url", str(o, "url") + extra);
        }
        reply(ex, 200, list);
    }

    private static void schedule(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray out = new JsonArray();
        String ids = "," + q.getOrDefault("channel_ids", "") + ",";
        for (JsonElement e : guide(false)) {
            JsonObject s = e.getAsJsonObject();
            String start = str(s, "start");
            if ((!q.containsKey("channel_ids") || ids.contains("," + str(s, "channel_id") + ","))
                    && start.compareTo(q.getOrDefault("start_time_range_start", "")) >= 0
                    && start.compareTo(q.getOrDefault("start_time_range_end", "\uffff")) <= 0
                    && str(s, "end").compareTo(q.getOrDefault("end_time_range_end", "\uffff")) <= 0) {
                out.add(s);
            }
        }
        int from = Integer.parseInt(q.getOrDefault("start", "0"));
        int to = Integer.parseInt(q.getOrDefault("end", String.valueOf(out.size())));
        JsonArray page = new JsonArray();
        for (int i = from; i < out.size() && i <= to; i++) {
            page.add(out.get(i));
        }
        reply(ex, 200, page);
    }

    /**
     * Every channel's programmes over the days the API config offers, counted from today, from the
     * daily lists of schedule.json: as schedule items, or as EPG search documents; by start time.
     */
    private static JsonArray guide(boolean events) throws IOException {
        JsonObject s = data("schedule.json").getAsJsonObject();
        JsonArray channels = data("channels.json").getAsJsonArray();
        List<JsonObject> out = new ArrayList<>();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, s.get("fromDay").getAsInt());
        for (int d = s.get("fromDay").getAsInt(); d <= s.get("toDay").getAsInt(); d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            for (Map.Entry<String, JsonElement> daily : s.getAsJsonObject("daily").entrySet()) {
                JsonObject channel = find(channels, "channel_id", daily.getKey());
                JsonArray items = daily.getValue().getAsJsonArray();
                for (int i = 0; i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    Date start = new Date(day.getTimeInMillis() + minutes(str(item, "start")) * 60000L);
                    Date end = i + 1 < items.size() ? new Date(day.getTimeInMillis() + minutes(str(items.get(i + 1).getAsJsonObject(), "start")) * 60000L)
                            : next.getTime();
                    String id = daily.getKey() + "-" + date.format(start).replace("-", "") + "-" + str(item, "start").replace(":", "");
                    JsonObject o = new JsonObject();
                    o.addProperty(events ? "doc_id" : "_id", (events ? "e" : "s") + id);
                    o.addProperty("channel_id", daily.getKey());
                    o.addProperty("channel_name", channel == null ? "" : str(channel, "channel_name"));
                    o.addProperty("title", str(item, "title"));
                    if (events) {
                        o.addProperty("doc_type", "event");
                        o.addProperty("titleabbreviation", str(item, "abbr"));
                        o.addProperty("event_date", date.format(start));
                        o.addProperty("event_start_time", aquaTime(start.getTime()));
                        o.addProperty("event_end_time", aquaTime(end.getTime()));
                        o.addProperty("event_start_time_hhmmss", hms.format(start));
                        o.addProperty("event_end_time_hhmmss", hms.format(end));
                        o.addProperty("visible", true);
                    } else {
                        o.addProperty("program_name", str(item, "title"));
                        o.addProperty("start", aquaTime(start.getTime()));
                        o.addProperty("end", aquaTime(end.getTime()));
                        o.addProperty("status", 0);
                    }
                    out.add(o);
                }
            }
        }
        out.sort(Comparator.comparing(o -> str(o, events ? "event_start_time" : "start")));
        JsonArray all = new JsonArray();
        out.forEach(all::add);
        return all;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ----- tickets, orders: only free or granted products are held -----

    private static boolean held(String productIds) throws IOException {
        JsonArray free = data("products.json").getAsJsonObject().getAsJsonArray("free");
        for (String id : productIds.split(",")) {
            if (grantedProducts.contains(id) || free.contains(new JsonPrimitive(id))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject ticket(String assetId) {
        JsonObject t = new JsonObject();
        t.addProperty("ticket_id", "t-" + assetId);
        t.addProperty("type", "normal");
        t.addProperty("asset_type", "product");
        t.addProperty("asset_id", assetId);
        t.addProperty("create_time", aquaTime(System.currentTimeMillis()));
        t.addProperty("expire_time", aquaTime(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L));
        return t;
    }

    private static void checkTicket(HttpExchange ex, Map<String, String> q) throws IOException {
        String products = q.getOrDefault("product_id", "");
        if ("channel-product".equals(q.get("type")) && find(data("channels.json").getAsJsonArray(), "channel_id", q.get("asset_id")) == null) {
            reply(ex, 404, error("ticket.asset_not_found"));
        } else if (held(products.isEmpty() ? q.getOrDefault("asset_id", "") : products)) {
            reply(ex, 200, ticket(q.get("asset_id")));
        } else {
            reply(ex, 403, error("ticket.not_found"));
        }
    }

    private static void available(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        String asset = q.getOrDefault("asset_id", "");
        if (held(asset)) {
            o.add("ticket", ticket(asset));
        } else {
            JsonArray match = new JsonArray();
            for (JsonElement e : data("products.json").getAsJsonObject().getAsJsonArray("offerings")) {
                if (asset.equals(str(e.getAsJsonObject(), "product_id"))) {
                    match.add(e);
                }
            }
            o.add("match", match);
        }
        reply(ex, 200, o);
    }

    private static void order(HttpExchange ex, String method, String p, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("/order/([^/]+)(?:/(confirm|charge))?").matcher(p);
        if (p.equals("/order") && "POST".equals(method)) {
            JsonObject o = new JsonObject();
            o.addProperty("order_id", "o-" + sequence.getAndIncrement());
            for (String k : new String[]{"user_id", "asset_type", "asset_id", "offering_id", "purchase_key"}) {
                o.addProperty(k, q.get(k));
            }
            o.addProperty("status", "created");
            o.addProperty("pay_status", "unpaid");
            o.addProperty("price", "6.00");
            o.addProperty("create_time", aquaTime(System.currentTimeMillis()));
            orders.put(str(o, "order_id"), o);
            reply(ex, 200, o);
        } else if (p.equals("/order")) {
            JsonArray out = new JsonArray();
            for (JsonObject o : orders.values()) {
                out.add(o);
            }
            ex.getResponseHeaders().set("x-aqua-total-count", String.valueOf(out.size()));
            reply(ex, 200, out);
        } else if (m.matches() && orders.containsKey(m.group(1))) {
            JsonObject o = orders.get(m.group(1));
            if ("confirm".equals(m.group(2))) {
                o.addProperty("status", "confirmed");
            } else if ("charge".equals(m.group(2))) {
                o.addProperty("pay_method", q.get("pay_method"));
                o.addProperty("pay_message", "waiting for payment");
            } else if ("DELETE".equals(method)) {
                o.addProperty("status", "canceled");
            }
            reply(ex, 200, o);
        } else {
            reply(ex, 404, error("order.not_found"));
        }
    }

    // ----- what users post -----

    private static void favorite(HttpExchange ex, String method, String key, String id, String body) throws IOException {
        JsonArray list = favorites.computeIfAbsent(key, k -> new JsonArray());
        JsonObject item = null;
        for (JsonElement e : list) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "favorite_item_id"))) {
                item = e.getAsJsonObject();
            }
        }
        if (id == null && "POST".equals(method)) {
            item = parse(body).getAsJsonObject();
            item.addProperty("favorite_item_id", "f-" + sequence.getAndIncrement());
            item.addProperty("type", key.substring(0, key.indexOf('/')));
            item.addProperty("create_time", aquaTime(System.currentTimeMillis()));
            list.add(item);
            reply(ex, 200, item);
        } else if (id == null) {
            ex.getResponseHeaders().set("x-aqua-total-count", String.valueOf(list.size()));
            reply(ex, 200, list);
        } else if (item == null) {
            reply(ex, 404, error("favorite.not_found"));
        } else if ("DELETE".equals(method)) {
            list.remove(item);
            reply(ex, 204, "");
        } else {
            if ("PUT".equals(method) || "POST".equals(method)) {
                for (Map.Entry<String, JsonElement> e : parse(body).getAsJsonObject().entrySet()) {
                    item.add(e.getKey(), e.getValue());
                }
            }
            reply(ex, 200, item);
        }
    }

    private static void userData(HttpExchange ex, String method, String key, String body) throws IOException {
        if ("GET".equals(method)) {
            String v = userData.get(key);
            StandInServer.reply(ex, v == null ? 404 : 200, "text/plain", v == null ? "" : v);
        } else if ("DELETE".equals(method)) {
            StandInServer.reply(ex, userData.remove(key) == null ? 404 : 204, "text/plain", "");
        } else {
            userData.put(key, body);
            StandInServer.reply(ex, 204, "text/plain", "");
        }
    }

    private static void counter(HttpExchange ex, String op, String key, String body) throws IOException {
        JsonObject c = counters.computeIfAbsent(key, k -> new JsonObject());
        if ("update".equals(op)) {
            JsonObject update = parse(body).getAsJsonObject().getAsJsonObject("update");
            for (Map.Entry<String, JsonElement> e : update.entrySet()) {
                long old = c.has(e.getKey()) ? c.get(e.getKey()).getAsLong() : 0;
                c.addProperty(e.getKey(), old + e.getValue().getAsLong());
            }
        }
        JsonObject o = new JsonObject();
        o.add("counter", c);
        reply(ex, 200, o);
    }

    private static void commentAction(HttpExchange ex, String op, String key, Map<String, String> q) throws IOException {
        JsonArray list = commentActions.computeIfAbsent(key, k -> new JsonArray());
        JsonObject a = new JsonObject();
        a.addProperty("comment_id", q.get("comment_id"));
        a.addProperty("action_type", q.get("action_type"));
        a.addProperty("user_id", q.get("user_id"));
        if ("set".equals(op)) {
            list.add(a);
        } else {
            list.remove(a);
        }
        reply(ex, 200, a);
    }

    // ----- what a user has and did: tags, view reports, score -----

    private static void userTags(HttpExchange ex, String userId, String type, Map<String, String> q) throws IOException {
        JsonObject u = find(users(), "user_id", userId);
        JsonArray out = new JsonArray();
        for (JsonElement e : u != null && u.has("tags") ? u.getAsJsonArray("tags") : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if ((type.isEmpty() || type.equals(str(t, "type"))) && q.getOrDefault("status", str(t, "status")).equals(str(t, "status"))
                    && q.getOrDefault("tag_class", str(t, "tag_class")).equals(str(t, "tag_class"))) {
                out.add(t);
            }
        }
        reply(ex, 200, out);
    }

    /** A BuriedPoint beacon (its path names the action): kept as a view, its coded fields named. */
    private static void viewReport(HttpExchange ex, String p, Map<String, String> q) throws IOException {
        JsonObject view = new JsonObject();
        view.addProperty("action_id", p.substring(p.lastIndexOf('/') + 1));
        for (Map.Entry<String, JsonElement> code : data("views.json").getAsJsonObject().getAsJsonObject("codes").entrySet()) {
            if (q.containsKey(code.getKey())) {
                view.addProperty(code.getValue().getAsString(), q.get(code.getKey()));
            }
        }
        views.add(view);
        reply(ex, 204, "");
    }

    /** The views of a card (or user name), or of a user id, between the days asked, newest first; deleteflag drops a card's. */
    private static void viewHistory(HttpExchange ex, String kind, String id, Map<String, String> q) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : new ArrayList<>(views)) {
            String day = str(v, "starttime").length() < 10 ? "" : str(v, "starttime").substring(0, 10);
            boolean mine = "useraction".equals(kind) ? id.equals(str(v, "user_id")) : id.equals(str(v, "accountid")) || id.equals(str(v, "user_name"));
            if (mine && "deleteflag".equals(kind)) {
                views.remove(v);
            } else if (mine && day.compareTo(q.getOrDefault("start_date", "")) >= 0 && day.compareTo(q.getOrDefault("end_date", "\uffff")) <= 0
                    && ("all".equals(q.getOrDefault("potypes", "all")) || Arrays.asList(q.get("potypes").split(",")).contains(str(v, "potype")))
                    && (!q.containsKey("poids") || Arrays.asList(q.get("poids").split(",")).contains(str(v, "poid")))
                    && q.getOrDefault("providerid", str(v, "provider_id")).equals(str(v, "provider_id"))
                    && q.getOrDefault("providerassetid", str(v, "provider_asset_id")).equals(str(v, "provider_asset_id"))
                    && q.getOrDefault("action_id", str(v, "action_id")).equals(str(v, "action_id"))) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparing((JsonObject v) -> str(v, "starttime")).reversed());
        JsonArray details = new JsonArray();
        found.forEach(details::add);
        JsonObject o = new JsonObject();
        o.add("details", details);
        reply(ex, 200, o);
    }

    /** An action earns what score.json says; preexecute only tells what it would. */
    private static void scoreAction(HttpExchange ex, boolean execute, Map<String, String> q) throws IOException {
        JsonObject earns = data("score.json").getAsJsonObject().getAsJsonObject("actions").getAsJsonObject(q.getOrDefault("action_name", ""));
        if (earns == null) {
            reply(ex, 404, error("score.action_not_found"));
            return;
        }
        JsonObject total = total(q.get("user_id"));
        JsonObject done = new JsonObject();
        done.addProperty("user_id", q.get("user_id"));
        done.addProperty("action_name", q.get("action_name"));
        done.addProperty("object_name", q.get("object_name"));
        done.addProperty("time", aquaTime(System.currentTimeMillis()));
        for (String kind : new String[]{"points", "credit", "bonus"}) {
            int change = earns.has(kind) ? earns.get(kind).getAsInt() : 0;
            done.addProperty(kind + "_change", change);
            done.addProperty(kind, total.get(kind).getAsInt() + change);
        }
        if (execute) {
            scoreActions.add(done);
        }
        reply(ex, 200, done);
    }

    private static JsonObject total(String userId) {
        JsonObject total = new JsonObject();
        for (String kind : new String[]{"points", "credit", "bonus"}) {
            int sum = 0;
            for (JsonObject done : scoreActions) {
                sum += userId != null && userId.equals(str(done, "user_id")) ? done.get(kind + "_change").getAsInt() : 0;
            }
            total.addProperty(kind, sum);
        }
        return total;
    }

    /** A user's score, or the history of one kind of it (the actions that changed it). */
    private static void score(HttpExchange ex, String userId, String kind) throws IOException {
        if (kind == null) {
            reply(ex, 200, total(userId));
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject done : scoreActions) {
            if (userId.equals(str(done, "user_id")) && done.has(kind + "_change") && done.get(kind + "_change").getAsInt() != 0) {
                JsonObject h = new JsonObject();
                h.add("number", done.get(kind + "_change"));
                h.add("reason", done.get("action_name"));
                h.add("time", done.get("time"));
                out.add(h);
            }
        }
        reply(ex, 200, out);
    }

    // ----- content picked by the request's ids and filters -----

    /** The items whose fields (or those of one of their nested objects) equal each filter of the query. */
    private static JsonArray pick(JsonArray all, Map<String, String> q, String nested) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject item = e.getAsJsonObject();
            boolean ok = true;
            for (Map.Entry<String, String> f : q.entrySet()) {
                boolean any = RESERVED.contains(f.getKey()) || f.getValue().equals(str(item, f.getKey()));
                for (JsonElement n : nested != null && item.has(nested) ? item.getAsJsonArray(nested) : new JsonArray()) {
                    any |= f.getValue().equals(str(n.getAsJsonObject(), f.getKey()));
                }
                ok &= any;
            }
            if (ok) {
                out.add(item);
            }
        }
        return out;
    }

    private static void trees(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("trees.json").getAsJsonObject().getAsJsonArray("trees")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject meta = t.getAsJsonObject("metadata_public");
            boolean ok = q.getOrDefault("tree_name", str(t, "name")).equals(str(t, "name"));
            for (String k : new String[]{"tree_class", "release_status", "is_active_release"}) {
                ok &= q.getOrDefault(k, str(meta, k)).equals(str(meta, k));
            }
            if (ok) {
                out.add(withChildren(t, new LinkedHashMap<>()));
            }
        }
        reply(ex, 200, out);
    }

    /** A tree ("" after its name) or one of its nodes: by a path of names, by_id:X or by_ext_id:X. */
    private static void node(HttpExchange ex, String treeName, String rest, Map<String, String> q) throws IOException {
        JsonObject node = find(data("trees.json").getAsJsonObject().getAsJsonArray("trees"), "name", treeName);
        if (node != null && rest.matches("by_(ext_)?id:.*")) {
            node = descendant(node, rest.startsWith("by_id:") ? "id" : "ext_id", rest.substring(rest.indexOf(':') + 1));
        } else {
            for (String name : rest.split("/")) {
                node = node == null || name.isEmpty() ? node : find(children(node), "name", name);
            }
        }
        if (node == null) {
            reply(ex, 404, error("navigation.node_not_found"));
            return;
        }
        JsonObject o = withChildren(node, q);
        ex.getResponseHeaders().set("x-aqua-total-count", str(o, "children_count"));
        reply(ex, 200, o);
    }

    private static JsonArray children(JsonObject node) {
        return node.has("children") ? node.getAsJsonArray("children") : new JsonArray();
    }

    private static JsonObject descendant(JsonObject node, String field, String value) {
        for (JsonElement c : children(node)) {
            JsonObject found = value.equals(str(c.getAsJsonObject(), field)) ? c.getAsJsonObject() : descendant(c.getAsJsonObject(), field, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A node as answered: the count of its children (those tagged tag_contain) and, asked for, those from start to end. */
    private static JsonObject withChildren(JsonObject node, Map<String, String> q) {
        JsonArray kids = new JsonArray();
        for (JsonElement c : children(node)) {
            JsonObject child = c.getAsJsonObject().deepCopy();
            if (!q.containsKey("tag_contain") || child.has("tags") && child.getAsJsonArray("tags").contains(new JsonPrimitive(q.get("tag_contain")))) {
                child.addProperty("children_count", children(child).size());
                child.remove("children");
                kids.add(child);
            }
        }
        JsonObject o = node.deepCopy();
        o.remove("children");
        o.addProperty("children_count", kids.size());
        if (!"0".equals(q.getOrDefault("children", "0"))) {
            JsonArray page = new JsonArray();
            int end = Integer.parseInt(q.getOrDefault("end", String.valueOf(kids.size() - 1)));
            for (int i = Integer.parseInt(q.getOrDefault("start", "0")); i < kids.size() && i <= end; i++) {
                page.add(kids.get(i));
            }
            o.add("children", page);
        }
        return o;
    }

    /** A topic (with its last publish time), or its posts newest first, each tag filter among the post's tags. */
    private static void announcement(HttpExchange ex, boolean topicOnly, String ext, Map<String, String> q) throws IOException {
        JsonObject data = data("posts.json").getAsJsonObject();
        JsonObject topic = find(data.getAsJsonArray("topics"), "topic_ext_id", ext);
        if (topic == null) {
            reply(ex, 404, error("announcement.topic_not_found"));
            return;
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            boolean ok = ext.equals(str(post, "topic_ext_id"));
            for (Map.Entry<String, String> f : q.entrySet()) {
                JsonElement tag = post.getAsJsonObject("tags").get(f.getKey());
                ok &= RESERVED.contains(f.getKey()) || tag != null && tag.getAsJsonArray().contains(new JsonPrimitive(f.getValue()));
            }
            if (ok) {
                post.add("topic", topic);
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparing((JsonObject o) -> str(o, "post_publish_time")).reversed());
        if (topicOnly) {
            topic.addProperty("last_publish_time", posts.isEmpty() ? "" : str(posts.get(0), "post_publish_time"));
            reply(ex, 200, topic);
            return;
        }
        JsonArray page = new JsonArray();
        int end = Integer.parseInt(q.getOrDefault("end", String.valueOf(posts.size() - 1)));
        for (int i = Integer.parseInt(q.getOrDefault("start", "0")); i < posts.size() && i <= end; i++) {
            page.add(posts.get(i));
        }
        ex.getResponseHeaders().set("x-aqua-total-count", String.valueOf(posts.size()));
        JsonObject o = new JsonObject();
        o.add("postList", page);
        reply(ex, 200, o);
    }

    /** A user's coupons ("list", narrowed by asset), one coupon, or its assignment to the user asking. */
    private static void coupon(HttpExchange ex, String id, boolean assign, Map<String, String> q) throws IOException {
        JsonArray all = data("coupons.json").getAsJsonObject().getAsJsonArray("coupons");
        JsonArray mine = new JsonArray();
        for (JsonElement e : all) {
            JsonObject c = e.getAsJsonObject();
            if (couponHolders.containsKey(str(c, "coupon_id"))) {
                c.addProperty("user_id", couponHolders.get(str(c, "coupon_id")));
                c.addProperty("status", "assigned");
            }
            if (q.getOrDefault("user_id", "").equals(str(c, "user_id"))) {
                mine.add(c);
            }
        }
        JsonObject c = find(all, "coupon_id", id);
        if ("list".equals(id)) {
            reply(ex, 200, pick(mine, q, null));
        } else if (c == null) {
            reply(ex, 404, error("Coupon.coupon_not_found"));
        } else if (assign && !str(c, "user_id").isEmpty() && !str(c, "user_id").equals(q.get("user_id"))) {
            reply(ex, 409, error("Coupon.coupon_assigned"));
        } else {
            if (assign) {
                couponHolders.put(id, q.get("user_id"));
                c.addProperty("user_id", q.get("user_id"));
                c.addProperty("status", "assigned");
            }
            reply(ex, 200, c);
        }
    }

    // ----- read-only data -----

    private static JsonArray docs(String docType) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("vod.json").getAsJsonArray()) {
            if (docType.equals(str(e.getAsJsonObject(), "doc_type"))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Search filters: each string is one AND group "f=v&f_op=op&..." (op eq, in, bt, lk, llk, rlk,
     * gt, lt, gte, lte); an item is kept when any group holds, or when there is no group.
     */
    private static JsonArray filter(JsonArray all, JsonArray groups) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject d = e.getAsJsonObject();
            boolean any = groups.size() == 0;
            for (JsonElement g : groups) {
                any |= holds(d, g.getAsString());
            }
            if (any) {
                out.add(d);
            }
        }
        return out;
    }

    private static boolean holds(JsonObject d, String group) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : group.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        boolean ok = true;
        for (Map.Entry<String, String> cond : f.entrySet()) {
            if (cond.getKey().endsWith("_op")) {
                continue;
            }
            String op = f.getOrDefault(cond.getKey() + "_op", "eq");
            String have = str(d, cond.getKey());
            String want = cond.getValue();
            int cmp = compare(have, want);
            switch (op) {
                case "in": ok &= ("," + want + ",").contains("," + have + ","); break;
                case "bt": String[] r = want.split(",", 2);
                    ok &= compare(have, r[0]) >= 0 && (r.length < 2 || compare(have, r[1]) <= 0); break;
                case "lk": ok &= have.contains(want); break;
                case "llk": ok &= have.startsWith(want); break;
                case "rlk": ok &= have.endsWith(want); break;
                case "gt": ok &= cmp > 0; break;
                case "lt": ok &= cmp < 0; break;
                case "gte": ok &= cmp >= 0; break;
                case "lte": ok &= cmp <= 0; break;
                default: ok &= have.equals(want);
            }
        }
        return ok;
    }

    /** numbers by value, anything else as text */
    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static void list(HttpExchange ex, JsonArray out, Map<String, String> q) throws IOException {
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int end = Integer.parseInt(q.getOrDefault("end", String.valueOf(out.size() - 1)));
        JsonArray page = new JsonArray();
        for (int i = start; i < out.size() && i <= end; i++) {
            page.add(out.get(i));
        }
        ex.getResponseHeaders().set("x-aqua-total-count", String.valueOf(out.size()));
        reply(ex, 200, page);
    }

    /** get.json: "METHOD regex" (METHOD optional, GET by default) -> answer body */
    private static void fromTable(HttpExchange ex, String method, String p) throws IOException {
        for (Map.Entry<String, JsonElement> e : data("get.json").getAsJsonObject().entrySet()) {
            String key = e.getKey();
            String m = key.contains(" ") ? key.substring(0, key.indexOf(' ')) : "GET";
            String re = key.contains(" ") ? key.substring(key.indexOf(' ') + 1) : key;
            if (m.equals(method) && p.matches(re)) {
                reply(ex, 200, e.getValue());
                return;
            }
        }
        reply(ex, 404, error("not_found"));
    }

    // ----- helpers -----

    private static Matcher match(String re, String p) {
        Matcher m = Pattern.compile(re).matcher(p);
        return m.matches() ? m : null;
    }

    private static JsonElement data(String name) throws IOException {
        return dated(parse(StandInServer.readData(DIR + name)));
    }

    /** Data times written "today", "today-2" or "today+1T20:00" (local time) are counted from the day the program runs. */
    private static JsonElement dated(JsonElement e) {
        if (e.isJsonObject()) {
            for (String k : new ArrayList<>(e.getAsJsonObject().keySet())) {
                e.getAsJsonObject().add(k, dated(e.getAsJsonObject().get(k)));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, dated(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                return new JsonPrimitive(aquaTime(c.getTimeInMillis()));
            }
        }
        return e;
    }

    @SuppressWarnings("deprecation")
    private static JsonElement parse(String text) {
        return new JsonParser().parse(text.isEmpty() ? "{}" : text);
    }

    private static JsonObject find(JsonArray all, String field, String value) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String aquaTime(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static void reply(HttpExchange ex, int code, Object body) throws IOException {
        if (body instanceof JsonObject && ((JsonObject) body).has("error") && code >= 400) {
            ex.getResponseHeaders().set("x-aqua-error-code", str((JsonObject) body, "error"));
        }
        String text = body instanceof String ? (String) body : GSON.toJson((JsonElement) body);
        StandInServer.reply(ex, code, "application/json", code == 204 ? "" : text);
    }
}
