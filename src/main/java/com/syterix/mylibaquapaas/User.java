/*
 * Represents one account on an AquaPaaS REST server: it keeps the account's identity and token
 * state, builds signed requests for it, and logs in again when the token lapses or the server
 * answers 400. Each Handler-taking method queues a MyRunnable on AquaPaas.fixedThreadPool, runs a
 * blocking call there and, on most paths, posts the resulting XHResult to the Handler as a
 * Message. Most requests go through getXhrResponse, which checks token age, runs login on a
 * private single-thread executor when needed, builds the request with getRequestParameter and
 * sends it. Both login and setByJSONObject fill user_id, access_token, refresh_token and
 * token_life. userIsLogin turns true only when all four are usable, and its monitor guards
 * clearing them and signing with them.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.mylibxhr.xhr.isStop;
import com.syterix.mylibxhr.xhr.xhrParameter;
import com.syterix.mylibxhr.xhr.xhrResponse;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Shared by all instances; used only to print stack traces and the signing trace in
     * getRequestParameter.
     */
    private static Logger Log = Logger.getLogger(User.class);
    public final AquaPaas mAquaPaas;

    /**
     * Account kinds. toString gives the wire name that getRequestParameter sends as x-third-party
     * for every type except general and guest. getXhrResponse never runs an automatic login for
     * guest.
     */
    public enum EUserType {
        BOSS("boss"),
        aqua("aqua"),
        general("general"),
        guest("guest"),
        DEFAULT("default");

        private String name;

        EUserType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Maps a wire name back to a constant. Any name outside the listed cases gives null,
         * including one that differs only in case. A null argument makes the string switch throw
         * NullPointerException.
         */
        public static EUserType getByName(String name) {
            switch (name) {
                case "aqua":
                    return aqua;
                case "BOSS":
                    return BOSS;
                case "general":
                    return general;
                case "default":
                    return DEFAULT;
                default:
                    return null;
            }
        }
    }

    /**
     * Runs automatic logins started by getXhrResponse one at a time. getXhrResponse also uses the
     * executor object as a monitor, so only one caller at a time submits a login and waits for it.
     */
    private final ExecutorService logingSingleThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("aquaPaas login"));
    /**
     * JSON keys read by setByJSONObject. The access_token, user_id and refresh_token names also
     * serve as query names when getRequestParameter builds and signs a request.
     */
    public static final String ATTR_USER_NAME = "user_name";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_USER_TYPE = "user_type";
    public static final String ATTR_USER_ID = "user_id";
    public static final String ATTR_ACCESS_TOKEN = "access_token";
    public static final String ATTR_TOKEN_LIFE = "token_life";
    public static final String ATTR_REFRESH_TOKEN = "refresh_token";
    public static final String ATTR_NICK_NAME = "nick_name";
    public static final String ATTR_OPEN_IDS = "open_ids";
    public static final String ATTR_OPEN_IDS_PROVIDER = "provider";
    public static final String ATTR_OPEN_IDS_OPEN_ID = "open_id";
    public static final String ATTR_METADATA = "metadata";
    public static final String ATTR_STATUS = "status";
    public static final String STATUS_CONFIRMING = "confirming";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_REJECTED = "rejected";

    public String user_name = null;
    public String description = null;
    /**
     * The constructors overwrite this start value: the guest constructor sets guest, the password
     * constructors set aqua when given null, and only the JSON constructor leaves it at general.
     */
    public EUserType user_type = EUserType.general;
    public String password = null;
    public String user_id = null;
    public String access_token = null;
    /**
     * Lifetime in seconds, counted from getTokenTime; getXhrResponse treats the token as expired
     * once (now - getTokenTime) / 1000 reaches this value. Zero means no token.
     */
    public long token_life = 0;
    public String refresh_token = null;
    public String nick_name = null;
    /**
     * Replaced as a whole by setByJSONObject when a response carries open_ids. unbindOpenID
     * removes a single entry after the server accepts the unbind.
     */
    public final ArrayList<OpenID> open_ids = new ArrayList<>();
    public JSONObject metadata = null;
    public String status = null;

    /**
     * The last object passed to setByJSONObject, kept as received, including keys this class does
     * not read.
     */
    public JSONObject jsonObject;
    /**
     * Milliseconds from TimeUtil.aquaCurrentTimeMillis when the current token was obtained; 0 when
     * there is none. Example: getTokenTime 1,000,000 and token_life 3600 expire the token once the
     * clock reaches 4,600,000.
     */
    public long getTokenTime = 0;

    /**
     * Login flag and monitor. login and getXhrResponse clear the token fields while holding it,
     * and getRequestParameter reads access_token and user_id while holding it, so a signature
     * never mixes two token states.
     */
    public final AtomicBoolean userIsLogin = new AtomicBoolean(false);

    /**
     * Filled by getConfiguration only after a 200 answer with a body that parses; logout sets it
     * back to null.
     */
    public UserConfiguration configuration = null;

    /**
     * Set while login runs and reset before it returns; its monitor is what makes concurrent login
     * calls run one after another.
     */
    private final AtomicBoolean isloging = new AtomicBoolean(false);

    /**
     * Returns null only when there is no AquaPaas object; otherwise it gives its ipAddress as is,
     * even when empty.
     */
    public String getAquaPaasAddress() {
        if (mAquaPaas != null) {
            return mAquaPaas.ipAddress;
        } else {
            return null;
        }
    }


    /**
     * An empty old or new lock returns at once, and the Handler receives nothing. Otherwise both
     * values go as the JSON body of a PUT to /users/parent_lock/{user_id}.
     */
    public void resetParentLock(String parent_lock_old, String parent_lock_new, Handler wHandler) {
        if (TextUtils.isEmpty(parent_lock_old) || TextUtils.isEmpty(parent_lock_new)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_parent_lock", parent_lock_old);
            jsonObject.put("parent_lock", parent_lock_new);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }

        // MyRunnable carries the body as obj, and the worker reads it back from there instead of
        // the captured local.
        MyRunnable myRunable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                XHResult result = new XHResult();
                // Login is checked on the worker, not at call time. If the user is logged out or
                // AquaPaas is empty, the Handler still gets a message, built from a fresh XHResult
                // with no response set.
                if (!mAquaPaas.isEmpty() && userIsLogin.get()) {
                    result.setResponse(getXhrResponse("PUT", "/users/parent_lock/" + user_id, null, jsonObject, null, true));
                }
                wHandler.sendMessage(result.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(myRunable);
    }

    /**
     * Same flow as resetParentLock, but it POSTs only the new lock value, which asks the server to
     * check it.
     */
    public void checkParentLock(String parent_lock, Handler wHandler) {
        if (TextUtils.isEmpty(parent_lock)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parent_lock", parent_lock);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }

        MyRunnable myRunable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                XHResult result = new XHResult();
                if (!mAquaPaas.isEmpty() && userIsLogin.get()) {
                    result.setResponse(getXhrResponse("POST", "/users/parent_lock/" + user_id, null, jsonObject, null, true));
                }
                wHandler.sendMessage(result.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(myRunable);
    }

    /**
     * Blocking send. It returns a fresh, unfilled XHResult when the user is not logged in or when
     * both routing_key and queue are empty. Whichever of the two is set goes in the query string,
     * and the notification text is the body.
     */
    public XHResult sendSystemNotification(String routing_key, String queue, String notification, boolean wait) {
        XHResult result = new XHResult();
        if (!getIsLogin()) {
            return result;
        }

        if (TextUtils.isEmpty(routing_key) && TextUtils.isEmpty(queue)) {
            return result;
        }

        // A null notification becomes empty text so getRequestParameter still takes its
        // putStringData branch, sends the text as the body and adds Content-Type text/plain.
        if (notification == null) {
            notification = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(routing_key)) {
                jsonObject.put("routing_key", routing_key);
            }
            if (!TextUtils.isEmpty(queue)) {
                jsonObject.put("queue", queue);
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        // The path has no leading slash. getRequestParameter's segment encoding produces
        // "/notification/system" and then prepends "/aquapaas/rest".
        result.setResponse(getXhrResponse("POST", "notification/system", jsonObject, null, notification, wait));
        return result;
    }

    /**
     * Asynchronous wrapper. It returns true once the task is queued, and false without posting
     * anything if the user is logged out or both routing_key and queue are empty. The result then
     * comes through the Handler.
     */
    public boolean sendSystemNotification(String routing_key, String queue, String notification, Handler wHandler) {
        boolean isStart = false;
        if (!getIsLogin()) {
            return isStart;
        }
        if (TextUtils.isEmpty(routing_key) && TextUtils.isEmpty(queue)) {
            return isStart;
        }
        isStart = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key instead of storing null, so
            // absent arguments simply leave no key behind.
            jsonObject.put("routing_key", routing_key);
            jsonObject.put("queue", queue);
            jsonObject.put("notification", notification);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        MyRunnable myRunable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                String routing_key = null;
                String queue = null;
                String notification = null;
                try {
                    // The has() checks turn missing keys back into null before the blocking
                    // overload is called.
                    if (jsonObject.has("routing_key")) {
                        routing_key = jsonObject.getString("routing_key");
                    }
                    if (jsonObject.has("queue")) {
                        queue = jsonObject.getString("queue");
                    }
                    if (jsonObject.has("notification")) {
                        notification = jsonObject.getString("notification");
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                // The blocking overload checks login again on this thread, so a logout between
                // queueing and running still yields an unfilled result.
                XHResult result = sendSystemNotification(routing_key, queue, notification, true);
                wHandler.sendMessage(result.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(myRunable);
        return isStart;
    }

    /**
     * Blocking send to named receivers. user_id, receivers and receiver_type travel in the query
     * string. Because user_id is already among the params, getRequestParameter does not add it a
     * second time. When async is false, the server is told async=false along with the timeout.
     */
    public XHResult sendNotification(String receivers, String notification, boolean async, int timeout_in_seconds, boolean wait) {
        XHResult result = new XHResult();
        if (!getIsLogin()) {
            return result;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("receivers", receivers);
            jsonObject.put("receiver_type", "full_name");
            if (!async) {
                jsonObject.put("async", "false");
                jsonObject.put("timeout_in_seconds", timeout_in_seconds);
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        JSONObject notificationObj = null;
        // The brace test avoids trying to parse plain text. "{\"a\":1}" is sent as a JSON body,
        // while "hello", or "{bad" that fails to parse, is sent as text/plain.
        if (!TextUtils.isEmpty(notification) && notification.startsWith("{") && notification.endsWith("}")) {
            try {
                notificationObj = new JSONObject(notification);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
                notificationObj = null;
            }
        }
        if (notificationObj != null) {
            result.setResponse(getXhrResponse("POST", "notification/user", jsonObject, notificationObj, null, wait));
        } else {
            result.setResponse(getXhrResponse("POST", "notification/user", jsonObject, null, notification, wait));
        }
        return result;
    }

    /**
     * Queues the blocking overload without checking login first. Every argument travels through
     * the runnable's JSON object, so the worker reads the values as they were when the call was
     * made.
     */
    public void sendNotification(String receivers, String notification, boolean async, int timeout_in_seconds,
                                 Handler wHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receivers", receivers);
            jsonObject.put("notification", notification);
            jsonObject.put("async", async);
            jsonObject.put("timeout_in_seconds", timeout_in_seconds);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        MyRunnable myRunable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                String receivers = JSONUtils.getString(jsonObject, "receivers");
                String notification = JSONUtils.getString(jsonObject, "notification");
                boolean async = JSONUtils.getBoolean(jsonObject, "async", false);
                // The second arguments given to JSONUtils are the values used when the key cannot
                // be read; async is always put above, so those fallbacks matter only for missing
                // entries.
                int timeout_in_seconds = JSONUtils.getInt(jsonObject, "timeout_in_seconds", 5);
                XHResult result = sendNotification(receivers, notification, async, timeout_in_seconds, true);
                wHandler.sendMessage(result.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(myRunable);
    }

    /**
     * The lock covers only the checks and queueing; the network work runs later on the pool
     * outside it. Empty AquaPaas, user name or password returns without a message. The request is
     * signed by hand because the new account has no token yet.
     */
    public synchronized void registerUser(String user_name, String password, String nick_name, JSONObject metadata, Handler wHandler) {
        if (mAquaPaas.isEmpty()) {
            return;
        }
        if (user_name == null || user_name.length() <= 0 || password == null || password.length() <= 0) {
            return;
        }

        JSONObject registerUserRequest = new JSONObject();
        try {
            registerUserRequest.put("user_name", user_name);
            registerUserRequest.put("password", password);
            if (nick_name != null) {
                registerUserRequest.put("nick_name", nick_name);
            }
            if (metadata != null) {
                registerUserRequest.put("metadata", metadata);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }


        MyRunnable myRunable = new MyRunnable(registerUserRequest, wHandler) {
            @Override
            public void run() {
                JSONObject jsonObject = (JSONObject) obj;
                xhrResponse xhrResponse;
                // One timestamp string is used in both the URL and the string to sign; computing
                // it twice could make them differ and the signature would not match the URL.
                String timestamp = (AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
                xhrParameter xhrParameter = new xhrParameter();
                xhrParameter.method = "POST";
                xhrParameter.url = mAquaPaas.ipAddress + "/aquapaas/rest/users/user?";
                xhrParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
                xhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);

                ArrayList<Map<String, String>> requestHeaders = new ArrayList<>();
                Map<String, String> requestHeaderkeepAlive = new HashMap<>();
                requestHeaderkeepAlive.put("field", "connection");
                requestHeaderkeepAlive.put("value", "Keep-Alive");
                requestHeaders.add(requestHeaderkeepAlive);
                Map<String, String> requestHeaderContentType = new HashMap<>();
                requestHeaderContentType.put("field", "Content-Type");
                requestHeaderContentType.put("value", "application/json");
                requestHeaders.add(requestHeaderContentType);

                // Example with appKey K and timestamp T:
                // "post/aquapaas/rest/users/user?app_key:K:timestamp:T", which is then URI-encoded
                // and lowercased before it is signed.
                String stringToSign = "post" + "/aquapaas/rest/users/user?";
                stringToSign += "app_key:" + mAquaPaas.appKey;
                stringToSign += ":timestamp:" + timestamp;
                stringToSign = UrlDeal.encodeURIComponent(stringToSign).toLowerCase();
                String signature = "";
                try {
                    // The HMAC-SHA1 key is the app secret, and the result is Base64 without line
                    // breaks. If the Mac cannot be created, the signature stays empty and the
                    // request is still sent.
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1"));
                    byte[] rawHmac = mac.doFinal(stringToSign.getBytes("UTF-8"));
                    signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
                } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                Map<String, String> requestHeaderXAquaSign = new HashMap<>();
                requestHeaderXAquaSign.put("field", "x-aqua-sign");
                requestHeaderXAquaSign.put("value", signature);
                requestHeaders.add(requestHeaderXAquaSign);

                xhrParameter.requestHeaders = requestHeaders;
                // The registration fields, including the password, form the JSON body. Signing
                // uses only the path, app_key and timestamp.
                xhrParameter.putData = jsonObject;

                xhrParameter.async = false;
                xhrResponse = xhr.requestToServer(xhrParameter);
                XHResult xhResult = new XHResult(false);
                xhResult.setResponse(xhrResponse);
                // After the server accepts the registration, the name and password are copied from
                // the request body into this object, and login(true) runs on this worker. The
                // Handler then sees success only if that login also succeeds.
                if (xhResult.isResponseSuccess()) {
                    try {
                        User.this.user_name = jsonObject.getString(User.ATTR_USER_NAME);
                        User.this.password = jsonObject.getString("password");
                        xhResult.setIsSuccess(
                                login(true).isSuccess());
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(myRunable);
    }

    /**
     * Builds an unsigned URL from the encoded user name. It returns null when AquaPaas is empty or
     * the name is empty, and no request is made.
     */
    public String getUserIconURL() {
        if (!mAquaPaas.isEmpty() && !TextUtils.isEmpty(user_name)) {
            return mAquaPaas.ipAddress + "/aquapaas/rest/users/icon/" + UrlDeal.encodeURIComponent(user_name);
        } else {
            return null;
        }
    }

    /**
     * Turns a REST path into a ready xhrParameter in these steps: split off an absolute host, move
     * query pairs into params, fill in the user id mark, encode the path, pick a host, append the
     * signed query, sign it, and add headers and body. It returns null when AquaPaas is empty. A
     * params object passed in is changed in place when the path carries a query.
     */
    public xhrParameter getRequestParameter(String method, String restfulURL, JSONObject params, JSONObject putData,
                                            JSONArray putArrayData, String putStringData, boolean async) {
        if (mAquaPaas.isEmpty()) {
            return null;
        }

        String hostAddress = null;

        xhrParameter xhrParameter = new xhrParameter();
        xhrParameter.method = method;
        if (restfulURL.startsWith("http") && restfulURL.contains("//")) {
            hostAddress = restfulURL.substring(0, restfulURL.indexOf("//") + 2);
            String restfulURL2 = restfulURL.substring(hostAddress.length());
            if (restfulURL2.contains("/")) {
                hostAddress += restfulURL2.substring(0, restfulURL2.indexOf("/"));
                restfulURL = restfulURL2.substring(restfulURL2.indexOf("/"));
            } else {
                hostAddress += restfulURL2;
                restfulURL = "";
            }
        }
        String prefix;
        String[] split;
        // Only pairs that split into exactly two parts are kept. For "a=1&b&c=2=3" only a=1 is
        // used. Values are taken as written and encoded again later when they are appended.
        if (restfulURL.contains("?")) {
            prefix = restfulURL.substring(0, restfulURL.indexOf("?"));
            String parameter = restfulURL.substring(restfulURL.indexOf("?") + 1);
            split = parameter.split("&");
            if (split.length > 0) {
                if (params == null) {
                    params = new JSONObject();
                }
                for (int i = 0; i < split.length; i++) {
                    String[] temp = split[i].split("=");

                    if (temp.length == 2) {
                        // If the caller's params already have a name, the caller's value wins over
                        // the same name in the query.
                        if (!params.has(temp[0])) {
                            try {
                                params.put(temp[0], temp[1]);
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        }
                    }
                }
            }
        } else {
            prefix = new String(restfulURL);
        }

        // The literal mark "{$user_id$}" in the path is replaced with the current user_id. When
        // user_id is empty, the mark is left as is.
        if (!TextUtils.isEmpty(user_id)) {
            prefix = prefix.replaceAll("\\{\\$user_id\\$\\}", user_id);
        }

        // Each segment is encoded on its own so the slashes survive. "/users/user/42" splits into
        // "", "users", "user", "42" and gives "//users/user/42", so the doubled leading slash is
        // cut to one.
        String encodePrefix = "";
        split = prefix.split("/");
        for (int i = 0; i < split.length; i++) {
            encodePrefix += "/" + UrlDeal.encodeURIComponent(split[i]);
        }
        if (encodePrefix.startsWith("//")) {
            encodePrefix = encodePrefix.substring(1);
        }
        // String.split drops trailing empty strings, so "/a/" would come back as "/a"; this
        // restores the trailing slash.
        if (prefix.endsWith("/") && !encodePrefix.endsWith("/")) {
            encodePrefix += "/";
        }
        // prefix keeps the unencoded path for the string to sign, so it needs the same leading
        // slash as the encoded one.
        if (!prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }
        // An absolute URL keeps its own host. A /wedo/rest/ path goes to wedoIPAddress, or to
        // ipAddress when that is empty. In both of these cases the signed path gets no
        // /aquapaas/rest prefix.
        if (!TextUtils.isEmpty(hostAddress)) {
            xhrParameter.url = hostAddress + encodePrefix;
        } else if (encodePrefix.startsWith("/wedo/rest/")) {
            xhrParameter.url = (TextUtils.isEmpty(mAquaPaas.wedoIPAddress) ? mAquaPaas.ipAddress : mAquaPaas.wedoIPAddress) + encodePrefix;
        } else {
            if (!encodePrefix.startsWith("/aquapaas/")) {
                encodePrefix = "/aquapaas/rest" + encodePrefix;
            }
            if (!prefix.startsWith("/aquapaas/")) {
                prefix = "/aquapaas/rest" + prefix;
            }

            // The transaction host is used only when transactionIpAddress is set and the encoded
            // path, which by now includes /aquapaas/rest, starts with one of
            // AquaPaas.transactionReqs.
            boolean transactionRequest = false;
            if (!TextUtils.isEmpty(mAquaPaas.transactionIpAddress)) {
                for (int i = 0; i < AquaPaas.transactionReqs.length; i++) {
                    if (encodePrefix.startsWith(AquaPaas.transactionReqs[i])) {
                        transactionRequest = true;
                        break;
                    }
                }
            }

            if (transactionRequest) {
                xhrParameter.url = mAquaPaas.transactionIpAddress + encodePrefix;
            } else {
                xhrParameter.url = mAquaPaas.ipAddress + encodePrefix;
            }
        }
        // Collects every query name in the order it is appended; they are sorted later, so the
        // order here does not affect the signature.
        ArrayList<String> sign_params = new ArrayList<>();
        String timestamp = (AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
        // Any query in restfulURL was moved into params above, so this "?" is the only one in the
        // URL.
        xhrParameter.url += "?app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
        xhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
        sign_params.add("app_key");
        sign_params.add("timestamp");

        // getRequestParameter holds the monitor while it reads the token fields, so login and
        // getXhrResponse cannot clear them halfway through.
        synchronized (userIsLogin) {
            if (userIsLogin.get()) {
                // A request that carries refresh_token in params goes without access_token. A
                // caller-supplied user_id replaces the automatic one and is appended in the params
                // loop below.
                if (params == null || !params.has(User.ATTR_REFRESH_TOKEN)) {
                    xhrParameter.url += "&" + User.ATTR_ACCESS_TOKEN + "=" + UrlDeal.encodeURIComponent(access_token);
                    sign_params.add(User.ATTR_ACCESS_TOKEN);
                }
                if (params == null || !params.has(User.ATTR_USER_ID)) {
                    xhrParameter.url += "&" + User.ATTR_USER_ID + "=" + UrlDeal.encodeURIComponent(user_id);
                    sign_params.add(User.ATTR_USER_ID);
                }
            }
            if (params != null) {
                try {
                    JSONArray nameArray = params.names();
                    if (nameArray != null) {
                        String tempValue;
                        for (int i = 0; i < nameArray.length(); i++) {
                            // getString also returns numbers and booleans as text, so non-string
                            // params are sent and signed in their string form.
                            tempValue = params.getString(nameArray.getString(i));

                            if (!TextUtils.isEmpty(user_id)) {
                                tempValue = tempValue.replaceAll("\\{\\$user_id\\$\\}", user_id);
                            }

                            xhrParameter.url += "&" + nameArray.getString(i) + "=" + UrlDeal.encodeURIComponent(tempValue);
                            sign_params.add(nameArray.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }

            ArrayList<Map<String, String>> requestHeaders = new ArrayList<>();
            Map<String, String> requestHeaderkeepAlive = new HashMap<>();
            requestHeaderkeepAlive.put("field", "connection");
            requestHeaderkeepAlive.put("value", "Keep-Alive");
            requestHeaders.add(requestHeaderkeepAlive);
            Map<String, String> requestHeaderXAquaDevice = new HashMap<>();
            requestHeaderXAquaDevice.put("field", "x-aqua-device");
            // The device description is URI-encoded so it fits in a header value. login adds this
            // header to its own request as well.
            requestHeaderXAquaDevice.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas).toString()));
            requestHeaders.add(requestHeaderXAquaDevice);

            Log.info("x-aqua-sign0=" + xhrParameter.url);
            // string to sign: method + unencoded path, then sorted "name:value" pairs
            String stringToSign = method + prefix;
            // Natural String order, case-sensitive. A logged-in request with no params signs its
            // names as access_token, app_key, timestamp, user_id.
            Collections.sort(sign_params, new Comparator<String>() {
                @Override
                public int compare(String item1, String item2) {
                    return item1.compareTo(item2);
                }
            });
            if (sign_params.size() > 0) {
                stringToSign += "?";
                // Example: GET on "/aquapaas/rest/users/user/42" while logged in gives
                // "GET/aquapaas/rest/users/user/42?access_token:A:app_key:K:timestamp:T:user_id:42".
                for (int i = 0; i < sign_params.size(); i++) {
                    if (i > 0) {
                        stringToSign += ":" + sign_params.get(i);
                    } else {
                        stringToSign += sign_params.get(i);
                    }
                    if (sign_params.get(i).compareTo("app_key") == 0) {
                        stringToSign += ":" + mAquaPaas.appKey;
                    } else if (sign_params.get(i).compareTo("timestamp") == 0) {
                        stringToSign += ":" + timestamp;
                    } else if (sign_params.get(i).compareTo(User.ATTR_ACCESS_TOKEN) == 0) {
                        stringToSign += ":" + access_token;
                    } else if (sign_params.get(i).compareTo(User.ATTR_USER_ID) == 0) {
                        stringToSign += ":" + user_id;
                    } else if (params != null && params.has(sign_params.get(i))) {
                        try {
                            // the same value as the URL's, with a known user_id in place of its mark
                            String value = params.getString(sign_params.get(i));
                            stringToSign += ":" + (TextUtils.isEmpty(user_id) ? value : value.replaceAll("\\{\\$user_id\\$\\}", user_id));
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
            }
            Log.info("x-aqua-sign1=" + stringToSign);
            // Encoding comes before lowercasing, so percent escapes, the method and every value
            // are lowercased too; the server has to rebuild the string the same way to check it.
            stringToSign = UrlDeal.encodeURIComponent(stringToSign);
            Log.info("x-aqua-sign2=" + stringToSign);
            stringToSign = stringToSign.toLowerCase();
            Log.info("x-aqua-sign3=" + stringToSign + ";appKey=" + mAquaPaas.appKey);
            String signature = "";
            Log.info("getRequestParameter:stringToSign=" + stringToSign);
            try {
                // Same HMAC-SHA1 and Base64 steps as registerUser. If they fail, an empty
                // x-aqua-sign header is still added.
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1"));
                byte[] rawHmac = mac.doFinal(stringToSign.getBytes("UTF-8"));
                signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            Log.info("x-aqua-sign4=" + signature);
            Map<String, String> requestHeaderXAquaSign = new HashMap<>();
            requestHeaderXAquaSign.put("field", "x-aqua-sign");
            requestHeaderXAquaSign.put("value", signature);
            requestHeaders.add(requestHeaderXAquaSign);

            Map<String, String> requestHeaderAccept = new HashMap<>();
            requestHeaderAccept.put("field", "Accept");
            requestHeaderAccept.put("value", "application/json,text/plain");
            requestHeaders.add(requestHeaderAccept);

            // For example, the BOSS type sends "boss" and aqua sends "aqua"; general, guest and
            // null send no header.
            if (user_type != null && user_type != EUserType.general && user_type != EUserType.guest) {
                Map<String, String> requestHeaderXThirdParty = new HashMap<>();
                requestHeaderXThirdParty.put("field", "x-third-party");
                requestHeaderXThirdParty.put("value", user_type.toString());
                requestHeaders.add(requestHeaderXThirdParty);
            }

            // Only one body is set, in this order of precedence: text, then JSON object, then JSON
            // array. With no body, no Content-Type header is added.
            if (putStringData != null) {
                xhrParameter.putStringData = putStringData;
                Map<String, String> requestHeaderContentType = new HashMap<>();
                requestHeaderContentType.put("field", "Content-Type");
                requestHeaderContentType.put("value", "text/plain");
                requestHeaders.add(requestHeaderContentType);
            } else if (putData != null) {
                xhrParameter.putData = putData;
                Map<String, String> requestHeaderContentType = new HashMap<>();
                requestHeaderContentType.put("field", "Content-Type");
                requestHeaderContentType.put("value", "application/json");
                requestHeaders.add(requestHeaderContentType);
            } else if (putArrayData != null) {
                xhrParameter.putArrayData = putArrayData;
                Map<String, String> requestHeaderContentType = new HashMap<>();
                requestHeaderContentType.put("field", "Content-Type");
                requestHeaderContentType.put("value", "application/json");
                requestHeaders.add(requestHeaderContentType);
            }
            xhrParameter.requestHeaders = requestHeaders;

            // getXhrResponse always passes false here and decides for itself how the request is
            // sent.
            xhrParameter.async = async;
        }
        return xhrParameter;
    }

    /**
     * Copies only the keys that are present and non-null, so a partial response keeps earlier
     * values. metadata is the exception and is cleared when it is absent. open_ids is replaced
     * only when an array arrives. A JSONException partway through leaves the fields read so far
     * updated and skips the login check.
     */
    protected void setByJSONObject(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                this.jsonObject = jsonObject;
                if (jsonObject.has(ATTR_USER_ID) && !jsonObject.isNull(ATTR_USER_ID)) {
                    user_id = jsonObject.getString(ATTR_USER_ID);
                }
                if (jsonObject.has(ATTR_ACCESS_TOKEN) && !jsonObject.isNull(ATTR_ACCESS_TOKEN)) {
                    access_token = jsonObject.getString(ATTR_ACCESS_TOKEN);
                }
                if (jsonObject.has(ATTR_REFRESH_TOKEN) && !jsonObject.isNull(ATTR_REFRESH_TOKEN)) {
                    refresh_token = jsonObject.getString(ATTR_REFRESH_TOKEN);
                }
                if (jsonObject.has(ATTR_TOKEN_LIFE) && !jsonObject.isNull(ATTR_TOKEN_LIFE)) {
                    // getLong also accepts a numeric string, so a lifetime sent as "3600" is still
                    // read.
                    token_life = jsonObject.getLong(ATTR_TOKEN_LIFE);
                }
                if (jsonObject.has(ATTR_USER_NAME) && !jsonObject.isNull(ATTR_USER_NAME)) {
                    user_name = jsonObject.getString(ATTR_USER_NAME);
                }
                if (jsonObject.has(ATTR_NICK_NAME) && !jsonObject.isNull(ATTR_NICK_NAME)) {
                    nick_name = jsonObject.getString(ATTR_NICK_NAME);
                }

                if (jsonObject.has(ATTR_OPEN_IDS) && !jsonObject.isNull(ATTR_OPEN_IDS)) {
                    JSONArray open_ids_array = jsonObject.getJSONArray(ATTR_OPEN_IDS);
                    open_ids.clear();
                    for (int i = 0; i < open_ids_array.length(); i++) {
                        open_ids.add(new OpenID(open_ids_array.getJSONObject(i)));
                    }
                }
                if (jsonObject.has(ATTR_METADATA) && !jsonObject.isNull(ATTR_METADATA)) {
                    metadata = jsonObject.getJSONObject(ATTR_METADATA);
                } else {
                    metadata = null;
                }
                if (jsonObject.has(ATTR_STATUS) && !jsonObject.isNull(ATTR_STATUS)) {
                    status = jsonObject.getString(ATTR_STATUS);
                }
                if (jsonObject.has(ATTR_DESCRIPTION) && !jsonObject.isNull(ATTR_DESCRIPTION)) {
                    description = jsonObject.getString(ATTR_DESCRIPTION);
                }
            }
            // The flag is only ever raised here, never lowered. For example, a response with all
            // three strings but token_life 0 leaves the user logged out, and login then reports
            // failure.
            if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(access_token) &&
                    !TextUtils.isEmpty(refresh_token) && token_life > 0) {
                userIsLogin.set(true);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * A guest can send signed requests without a token, and getXhrResponse never tries to log it
     * in.
     */
    public User(AquaPaas aquaPaas) {
        this.mAquaPaas = aquaPaas;
        user_type = EUserType.guest;
    }

    /**
     * Throws before any field is set if the name is empty. Otherwise it hands itself to
     * AquaPaaSDatabaseHelper.getUserId with the name and type in place.
     */
    public User(AquaPaas aquaPaas, String user_name, EUserType user_type) throws Exception {
        if (TextUtils.isEmpty(user_name)) {
            throw new Exception("Some parameters are wrong.");
        }
        this.mAquaPaas = aquaPaas;
        this.user_name = user_name;
        this.user_type = user_type;
        AquaPaaSDatabaseHelper.getUserId(this);
    }

    /**
     * Restores a saved session. Any empty token string or a non-positive lifetime throws.
     * getTokenTime is set to now, so token_life counts from when the object is built.
     */
    public User(AquaPaas aquaPaas, String user_name, EUserType user_type, String user_id, String access_token, long token_life, String refresh_token, String nick_name) throws Exception {
        if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(refresh_token) || (token_life <= 0)) {
            throw new Exception("Some parameters are wrong.");
        }
        this.mAquaPaas = aquaPaas;
        this.user_name = user_name;
        this.user_type = user_type;
        this.user_id = user_id;
        this.access_token = access_token;
        this.getTokenTime = TimeUtil.aquaCurrentTimeMillis();
        this.token_life = token_life;
        this.refresh_token = refresh_token;
        if (!TextUtils.isEmpty(this.user_id) && !TextUtils.isEmpty(this.access_token) && !TextUtils.isEmpty(this.refresh_token) && this.token_life > 0) {
            this.userIsLogin.set(true);
        }
    }

    public User(AquaPaas aquaPaas, String user_name, String password) {
        this(aquaPaas, user_name, password, null);
    }

    /**
     * A null type becomes aqua. A password, if present, makes login use basic authentication
     * instead of the direct path.
     */
    public User(AquaPaas aquaPaas, String user_name, String password, EUserType user_type) {
        this.mAquaPaas = aquaPaas;
        this.user_name = user_name;
        this.password = password;
        if (user_type == null) {
            this.user_type = EUserType.aqua;
        } else {
            this.user_type = user_type;
        }
    }

    /**
     * user_type keeps its start value, general. If the object holds a complete token, the user
     * counts as logged in, but getTokenTime stays 0 and the first getXhrResponse call sees the
     * token as expired.
     */
    public User(AquaPaas aquaPaas, JSONObject jsonObject) {
        this.mAquaPaas = aquaPaas;
        this.setByJSONObject(jsonObject);
    }

    /**
     * Sends GET /users/user_name/{name} through getRequestParameter directly. It skips the
     * re-login and 400 retry of getXhrResponse, and it returns an unfilled result when there is no
     * name or AquaPaas is empty.
     */
    public XHResult checkUser(boolean wait) {
        XHResult xhResult = new XHResult();
        if (!mAquaPaas.isEmpty() && user_name != null && user_name.length() > 0) {
            xhrParameter xhrParameter = getRequestParameter("GET", "/users/user_name/" + user_name, null, null, null, null, false);
            xhrResponse xhrResponse;
            if (wait) {
                xhrResponse = xhr.requestToServer(xhrParameter);
            } else {
                XHRequest xhAquaPaaSRequest = new XHRequest(xhrParameter);
                xhAquaPaaSRequest.start();
                xhrResponse = xhAquaPaaSRequest.response;
            }
            xhResult.setResponse(xhrResponse);
        }
        return xhResult;
    }

    /**
     * Returns false and posts nothing when the user is logged out or AquaPaas is empty; otherwise
     * the Handler later receives the result of get(true).
     */
    public boolean get(Handler wHandler) {
        boolean isStart = false;
        if (!mAquaPaas.isEmpty() && userIsLogin.get()) {
            isStart = true;
            MyRunnable runable = new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult result = get(true);
                    wHandler.sendMessage(result.toMessage());
                }
            };
            AquaPaas.fixedThreadPool.execute(runable);
        }
        return isStart;
    }

    /**
     * Synchronized on this object so two refreshes do not interleave their field updates. Success
     * needs a successful response with a non-empty body that parses as JSON.
     */
    public synchronized XHResult get(boolean wait) {
        XHResult result = new XHResult(false);
        if (!mAquaPaas.isEmpty() && userIsLogin.get()) {
            xhrResponse xhrResponse = getXhrResponse("GET", "/users/user/" + user_id, null, null, null, wait);
            result.setResponse(xhrResponse);
            if (result.isResponseSuccess() && !TextUtils.isEmpty(xhrResponse.result)) {
                try {
                    setByJSONObject(new JSONObject(xhrResponse.result));
                    result.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * Only an exact 200 with a non-empty body counts. On any other outcome the previous
     * configuration is kept and false is returned.
     */
    public synchronized boolean getConfiguration(boolean wait) {
        boolean ret = false;
        if (!mAquaPaas.isEmpty()) {
            try {
                xhrResponse response = getXhrResponse("GET",
                        "/configuration/notification", null, null, null, wait);
                if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response.result);
                    configuration = new UserConfiguration(jsonObject);
                    ret = true;
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return ret;
    }

    /**
     * Returns false when logged out or nick_name is null. The worker first refreshes the user so
     * the PUT carries the current metadata. After the PUT it refreshes again, and for each open ID
     * with provider "weixin" it also renames the user on the wedo host.
     */
    public boolean setNickName(String nick_name, String wedo_name, Handler wHandler) {
        boolean isStart = false;
        if (!getIsLogin() || nick_name == null) {
            return isStart;
        }
        isStart = true;
        final JSONArray nick_name_and_wedo_name_array = new JSONArray();
        nick_name_and_wedo_name_array.put(nick_name);
        nick_name_and_wedo_name_array.put(wedo_name);

        MyRunnable runable = new MyRunnable(nick_name_and_wedo_name_array, wHandler) {
            @Override
            public void run() {
                String nick_name = JSONUtils.getString(nick_name_and_wedo_name_array, 0);
                String wedo_name = JSONUtils.getString(nick_name_and_wedo_name_array, 1);
                xhrResponse response;
                XHResult xhResult = get(true);
                if (!xhResult.isSuccess()) {
                    wHandler.sendMessage(xhResult.toMessage());
                    return;
                }
                // The success flag from the refresh is reset, so the Handler sees success only
                // after the PUT succeeds.
                xhResult.setIsSuccess(false);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_name", user_name);
                    jsonObject.put("nick_name", nick_name);
                    // Metadata goes into the PUT only when it has at least one key, so an empty
                    // object is never sent.
                    if (metadata != null && metadata.names() != null && metadata.names().length() > 0) {
                        jsonObject.put("metadata", metadata);
                    }
                    response = getXhrResponse("PUT", "/users/user/" + user_id, null, jsonObject, null, true);
                    xhResult.setResponse(response);
                    if (!xhResult.isResponseSuccess()) {
                        wHandler.sendMessage(xhResult.toMessage());
                        return;
                    }
                    get(true);
                    // Results of the second refresh and of the wedo calls are not checked. The
                    // "/wedo/rest/" prefix makes getRequestParameter send them to the wedo host,
                    // with stb_user_name in the query.
                    if (open_ids.size() > 0 && wedo_name != null) {
                        for (int i = 0; i < open_ids.size(); i++) {
                            if (open_ids.get(i).provider.equals("weixin")) {
                                jsonObject = new JSONObject();
                                jsonObject.put("stb_user_name", nick_name);
                                getXhrResponse("PUT", "/wedo/rest/" + wedo_name + "/user/stb/nick_name", jsonObject, null, null, true);
                            }
                        }
                    }
                    xhResult.setIsSuccess(true);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
        return isStart;
    }

    /**
     * Returns false only for a null OpenID. The provider goes in the query of the DELETE, and only
     * a successful answer removes the entry from the local open_ids list.
     */
    public boolean unbindOpenID(OpenID openID, Handler wHandler) {
        boolean isStart = false;
        if (openID == null) {
            return isStart;
        }
        isStart = true;
        MyRunnable runable = new MyRunnable(openID, wHandler) {
            @Override
            public void run() {
                OpenID openID = (OpenID) obj;
                xhrResponse response;
                XHResult xhResult = new XHResult();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("provider", openID.provider);
                    response = getXhrResponse("DELETE", "/users/openid/" + user_id, jsonObject, null, null, true);
                    xhResult.setResponse(response);
                    if (xhResult.isResponseSuccess()) {
                        open_ids.remove(openID);
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
        return isStart;
    }

    /**
     * On success the Message has the response body in obj. When the user is not logged in, a blank
     * Message is posted with no XHResult data in it.
     */
    public void getBindMobile(Handler wHandler) {
        MyRunnable runable = new MyRunnable(wHandler) {
            @Override
            public void run() {
                XHResult xhResult = new XHResult(false);
                Message msg = new Message();
                if (!TextUtils.isEmpty(user_id) && getIsLogin()) {
                    xhrResponse xhrResponse = getXhrResponse("GET", "/users/mobile/" + user_id, null, null, null, true);
                    xhResult.setResponse(xhrResponse);
                    if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(xhrResponse.result)) {
                        xhResult.setIsSuccess(true);
                        xhResult.toMessage(msg);
                        msg.obj = xhrResponse.result;
                    } else {
                        xhResult.toMessage(msg);
                    }
                }
                wHandler.sendMessage(msg);
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
    }

    /**
     * Empty mobile or auth code returns with no message. Both values go in the query string, and
     * the empty JSON body makes the PUT carry Content-Type application/json.
     */
    public void bindMobile(String mobile, String auth_code, Handler wHandler) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(auth_code)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("auth_code", auth_code);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }

        MyRunnable runable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                xhrResponse xhrResponse;
                XHResult xhResult = new XHResult();
                JSONObject jsonObject = (JSONObject) obj;
                if (!TextUtils.isEmpty(user_id) && getIsLogin()) {
                    xhrResponse = getXhrResponse("PUT", "/users/mobile/" + user_id,
                            jsonObject, new JSONObject(), null, true);
                    xhResult.setResponse(xhrResponse);
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
    }

    /**
     * When the user is logged out, the Handler still gets a message built from an unfilled
     * XHResult.
     */
    public void unbindMobile(Handler wHandler) {
        MyRunnable runable = new MyRunnable(wHandler) {
            @Override
            public void run() {
                xhrResponse xhrResponse;
                XHResult xhResult = new XHResult();
                if (!TextUtils.isEmpty(user_id) && getIsLogin()) {
                    xhrResponse = getXhrResponse("DELETE", "/users/mobile/" + user_id, null,
                            null, null, true);
                    xhResult.setResponse(xhrResponse);
                }
                wHandler.sendMessage(xhResult.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
    }

    /**
     * All four values are required. scene also becomes the last path segment, and all four go in
     * the query. On success the response body is placed in msg.obj, just as getBindMobile does.
     */
    public void getAuthCode(String scene, String receive_mode, String receiver, String type, Handler wHandler) {
        if (TextUtils.isEmpty(scene) ||
                TextUtils.isEmpty(receive_mode) ||
                TextUtils.isEmpty(receiver) ||
                TextUtils.isEmpty(type)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scene", scene);
            jsonObject.put("receive_mode", receive_mode);
            jsonObject.put("receiver", receiver);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        MyRunnable runable = new MyRunnable(jsonObject, wHandler) {
            @Override
            public void run() {
                xhrResponse xhrResponse;
                XHResult xhResult = new XHResult(false);

                Message msg = new Message();

                JSONObject jsonObject = (JSONObject) obj;
                if (!TextUtils.isEmpty(user_id) && getIsLogin()) {
                    xhrResponse = getXhrResponse("POST", "/authcode/" + user_id + "/" + JSONUtils.getString(jsonObject, "scene"),
                            jsonObject, null, null, true);
                    xhResult.setResponse(xhrResponse);
                    if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(xhrResponse.result)) {
                        xhResult.setIsSuccess(true);
                        xhResult.toMessage(msg);
                        msg.obj = xhrResponse.result;
                    } else {
                        xhResult.toMessage(msg);
                    }
                }
                wHandler.sendMessage(msg);
            }
        };
        AquaPaas.fixedThreadPool.execute(runable);
    }

    /**
     * Runs the blocking login on the pool and posts its result. No checks are made before it is
     * queued.
     */
    public void login(Handler wHandler) {
        MyRunnable login = new MyRunnable(wHandler) {
            @Override
            public void run() {
                XHResult result = login(true);
                wHandler.sendMessage(result.toMessage());
            }
        };
        AquaPaas.fixedThreadPool.execute(login);
    }

    /**
     * Logins run one at a time under the isloging monitor. The call needs a non-empty AquaPaas, a
     * user name, and a successful synchronizationSysTime call; without them it returns an
     * unsuccessful result and leaves the current token untouched.
     */
    public XHResult login(boolean wait) {
        XHResult xhResult = new XHResult(false);
        synchronized (isloging) {
            isloging.set(true);
            if (!mAquaPaas.isEmpty() && !TextUtils.isEmpty(user_name) && mAquaPaas.synchronizationSysTime(wait)) {
                xhrParameter xhrParameter = null;
                // With a password, the basic endpoint is used with an Authorization header of
                // Base64 "name:password". Without one, the direct endpoint is used with the name
                // in the path.
                if (!TextUtils.isEmpty(password)) {
                    xhrParameter = getRequestParameter("GET", "/users/access_token/basic", null, null, null, null, false);
                    String auth = this.user_name + ":" + this.password;
                    // String.getBytes() with no argument uses the platform default charset.
                    String authBase64 = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                    Map<String, String> requestHeaderBasicAuth = new HashMap<>();
                    requestHeaderBasicAuth.put("field", "Authorization");
                    requestHeaderBasicAuth.put("value", "Basic " + authBase64);
                    xhrParameter.requestHeaders.add(requestHeaderBasicAuth);
                    Map<String, String> requestHeaderXAquaDevice = new HashMap<>();
                    requestHeaderXAquaDevice.put("field", "x-aqua-device");
                    requestHeaderXAquaDevice.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas).toString()));
                    xhrParameter.requestHeaders.add(requestHeaderXAquaDevice);
                } else {
                    xhrParameter = getRequestParameter("GET", "/users/access_token/direct/" + user_name, null, null, null, null, false);
                    Map<String, String> requestHeaderXAquaDevice = new HashMap<>();
                    requestHeaderXAquaDevice.put("field", "x-aqua-device");
                    requestHeaderXAquaDevice.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(mAquaPaas).toString()));
                    xhrParameter.requestHeaders.add(requestHeaderXAquaDevice);
                }
                // Holding the monitor clears the token fields in one step and keeps other threads
                // from signing with them until the response is handled. The request was built
                // before this clear, so an old token still marked valid goes into its query.
                synchronized (userIsLogin) {
                    userIsLogin.set(false);
                    user_id = null;
                    access_token = null;
                    refresh_token = null;
                    token_life = 0;
                    xhrResponse response;
                    if (wait) {
                        response = xhr.requestToServer(xhrParameter);
                    } else {
                        XHRequest xhRequest = new XHRequest(xhrParameter);
                        xhRequest.start();
                        response = xhRequest.response;
                    }
                    xhResult.setResponse(response);
                    if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                        try {
                            setByJSONObject(new JSONObject(response.result));
                            // Success is true only if the response also filled all four token
                            // fields. Only then are the token time and the stored user id updated.
                            xhResult.setIsSuccess(userIsLogin.get());
                            if (userIsLogin.get()) {
                                getTokenTime = TimeUtil.aquaCurrentTimeMillis();
                                AquaPaaSDatabaseHelper.updateUserId(this);
                            } else {
                                getTokenTime = 0;
                            }
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
            }
            isloging.set(false);
            return xhResult;
        }
    }

    public boolean getIsLogin() {
        return userIsLogin.get();
    }

    /**
     * The overloads fill the missing arguments with null and create a fresh isStop(false), then
     * pass everything on to the last overload.
     */
    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, String putStringData, boolean async) {
        return getXhrResponse(method, restfulURL, params, putData, (JSONArray) null, putStringData, (ArrayList<Map<String, String>>) null, async);
    }

    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, String putStringData, isStop isStop, boolean async) {
        return getXhrResponse(method, restfulURL, params, putData, (JSONArray) null, putStringData, (ArrayList<Map<String, String>>) null, isStop, async);
    }

    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, String putStringData, ArrayList<Map<String, String>> requestHeaders, boolean async) {
        return getXhrResponse(method, restfulURL, params, putData, (JSONArray) null, putStringData, requestHeaders, async);
    }

    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, String putStringData, ArrayList<Map<String, String>> requestHeaders, isStop isStop, boolean async) {
        return getXhrResponse(method, restfulURL, params, putData, (JSONArray) null, putStringData, requestHeaders, isStop, async);
    }

    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, JSONArray putArrayData, String putStringData, ArrayList<Map<String, String>> requestHeaders, boolean async) {
        return getXhrResponse(method, restfulURL, params, putData, putArrayData, putStringData, requestHeaders, new isStop(false), async);
    }

    /**
     * Makes at most two attempts. A non-guest user with an expired token is cleared first, and if
     * not logged in a login runs and a failed login is returned as the response. A 400 answer is
     * retried unless this call already logged in. If the second attempt also gets a 400 without a
     * login in between, the method returns null.
     */
    public xhrResponse getXhrResponse(String method, String restfulURL, JSONObject params, JSONObject putData, JSONArray putArrayData, String putStringData, ArrayList<Map<String, String>> requestHeaders, isStop isStop, boolean async) {
        xhrResponse response = null;
        boolean isRetryFor401 = false;
        int loopTimes = 0;
        // at most two attempts: a 400 answer drops the token so the next pass logs in again
        while (response == null && loopTimes++ < 2) {
            XHResult resLogin = new XHResult(true);
            if (user_type != EUserType.guest) {
                // Example: token_life 3600 with getTokenTime one hour ago gives 3600 >= 3600, so
                // the token is dropped before the request is sent.
                if (userIsLogin.get() && (TimeUtil.aquaCurrentTimeMillis() - getTokenTime) / 1000 >= token_life) {
                    synchronized (userIsLogin) {
                        userIsLogin.set(false);
                        access_token = null;
                        refresh_token = null;
                        user_id = null;
                        token_life = 0;
                        getTokenTime = 0;
                    }
                }

                if (!userIsLogin.get()) {
                    // The caller holds isWait while it submits the task, and the task must take
                    // isWait before it runs login. So login can start only after the caller has
                    // entered wait(), which releases the monitor. The isWait flag covers a notify
                    // that comes before the wait.
                    synchronized (logingSingleThread) {
                        final AtomicBoolean isWait = new AtomicBoolean(false);
                        synchronized (isWait) {
                            MyRunnable runable = new MyRunnable(resLogin) {
                                @Override
                                public void run() {
                                    synchronized (isWait) {
                                        if (!isWait.get()) {
                                            XHResult resLogin = (XHResult) obj;
                                            XHResult xhr_login = login(true);
                                            resLogin.setIsSuccess(xhr_login.isSuccess());
                                            if (!xhr_login.isSuccess()) {
                                                resLogin.setResponse(xhr_login.toXHRResponse());
                                            }
                                            isWait.set(true);
                                            isWait.notifyAll();
                                        }
                                    }
                                }
                            };
                            logingSingleThread.execute(runable);
                            if (!isWait.get()) {
                                try {
                                    // If the wait is interrupted, the result is still checked, but
                                    // the login may not have finished and resLogin may not be
                                    // filled yet.
                                    isWait.wait();
                                } catch (InterruptedException e) {
                                    ConfigureLog4J.printStackTrace(e, Log);
                                }
                            }
                            // A failed login ends the loop with the login's own response as the
                            // answer; the request itself is never sent.
                            if (!resLogin.isSuccess()) {
                                response = resLogin.toXHRResponse();
                                break;
                            }
                            // A login in this call means a new token, so a later 400 is returned
                            // to the caller instead of being retried.
                            isRetryFor401 = true;
                        }
                    }
                }
            }

            if (response == null) {
                xhrParameter xhrParameter = getRequestParameter(method, restfulURL, params, putData, putArrayData, putStringData, false);

                // Extra headers are added to the built request, then the caller's list is emptied.
                // A retry therefore adds none of them again.
                if (requestHeaders != null) {
                    if (xhrParameter.requestHeaders != null) {
                        for (int i = 0; i < requestHeaders.size(); i++) {
                            if (requestHeaders.get(i) != null) {
                                xhrParameter.requestHeaders.add(requestHeaders.get(i));
                            }
                        }
                        requestHeaders.clear();
                    } else {
                        xhrParameter.requestHeaders = requestHeaders;
                    }
                }

                if (isStop == null) {
                    isStop = new isStop(false);
                }

                // true sends with xhr.requestToServer and the isStop flag; false sends through an
                // XHRequest started with the same flag.
                if (async) {
                    response = xhr.requestToServer(xhrParameter, null, isStop);
                } else {
                    XHRequest request = new XHRequest(xhrParameter);
                    request.start(isStop);
                    response = request.response;
                }

                if (response != null && response.code == 400 && !isRetryFor401 && user_type != EUserType.guest) {
                    synchronized (userIsLogin) {
                        // A token younger than three seconds is kept, so a 400 right after a login
                        // does not discard it. For example, getTokenTime two seconds ago keeps the
                        // token, and the second attempt sends the request again without logging
                        // in.
                        if ((TimeUtil.aquaCurrentTimeMillis() - getTokenTime) / 1000 > 3) {
                            userIsLogin.set(false);
                            access_token = null;
                            refresh_token = null;
                            user_id = null;
                            token_life = 0;
                            getTokenTime = 0;
                        }
                    }
                    response = null;
                }
            }
        }

        return response;
    }

    /**
     * Clears the session locally only; nothing is sent to the server. user_name, password and
     * user_type are kept, so login can run again.
     */
    public void logout() {
        description = null;
        user_id = null;
        access_token = null;
        token_life = 0;
        refresh_token = null;
        nick_name = null;
        open_ids.clear();
        metadata = null;
        status = null;
        getTokenTime = 0;
        userIsLogin.set(false);
        configuration = null;
    }

    /**
     * Also forgets the credentials and resets the type to general, so login returns an
     * unsuccessful result until a new name is set.
     */
    public void clear() {
        logout();
        user_name = null;
        password = null;
        user_type = EUserType.general;
    }

    /**
     * Drops the open IDs and the login flag when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        open_ids.clear();
        userIsLogin.set(false);
        super.finalize();
    }
}
