/*
 * Wraps HTTP calls made through a User into synchronous and asynchronous helpers that deliver the
 * reply as a JSONObject, a JSONArray, a filled entity, a filled list, an XHResult or the raw xhr
 * response. Each synchronous helper checks the ReqParam, passes its method, url, URL parameters,
 * bodies, headers and stop flag to user.getXhrResponse, and decides success from the status or
 * from XHResult. Each asynchronous helper stamps a nanoTime sequence, packs its arguments into a
 * JSONObject, and runs the matching synchronous helper on AquaPaas.fixedThreadPool with async set
 * to true. Callbacks then get success or failure unless the request's stop flag was set first.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All request logic here is static, so callers use these helpers without an instance; ReqParam is
 * the piece that callers subclass to describe each request.
 */
public abstract class AquaPaaSRequest {
    private static final Logger Log = Logger.getLogger(AquaPaaSRequest.class);
    /**
     * One Gson instance is shared by every worker thread that parses entities and list elements;
     * Gson instances are thread-safe, so sharing it needs no locking.
     */
    public static final Gson gson = new Gson();
    public static final String USER_ID_MARK = "{$user_id$}";

    /**
     * Describes one request: a subclass sets method and url and overrides the hooks it needs. Each
     * default hook returns null, and that null is what gets passed to getXhrResponse for that part
     * of the request.
     */
    public static class ReqParam {
        protected String method;
        protected String url;
        /**
         * This flag object goes to getXhrResponse, and every async helper reads it before calling
         * back, so both layers see the same object; it starts as not stopped.
         */
        private xhr.isStop isStop = new xhr.isStop(false);

        /**
         * Replaces the flag object rather than its value, so several ReqParam objects can be given
         * one shared flag and a single cancel then marks all of them.
         */
        public void isStop(xhr.isStop isStop) {
            this.isStop = isStop;
        }

        public xhr.isStop getIsStop() {
            return this.isStop;
        }

        /**
         * Sets the shared flag in place. Async helpers check it just before each callSuccess or
         * callFail, so a request cancelled before its reply is handled gets no callback at all.
         */
        public void cancel() {
            this.isStop.isStop = true;
        }

        /**
         * Both method and url must be non-empty; each helper checks this before sending. For
         * example, method "GET" with url "" gives false, so the synchronous helpers return null or
         * an unsuccessful result, and the asynchronous ones report "args have null.".
         */
        public boolean checkValid() {
            if (TextUtils.isEmpty(this.method) || TextUtils.isEmpty(this.url)) {
                return false;
            }
            return true;
        }

        /**
         * Read only by the list-filling requestListSync: when this is non-empty, the array is
         * taken from this path inside the reply instead of the reply itself being the array.
         */
        protected String resultJsonPath() {
            return null;
        }

        protected JSONObject getUrlParameter() {
            return null;
        }

        protected JSONObject getPutJSONObjectData() {
            return null;
        }

        protected JSONArray getPutJSONArrayData() {
            return null;
        }

        protected String getPutStringData() {
            return null;
        }

        protected ArrayList<Map<String, String>> getRequestHeaders() {
            return null;
        }
    }

    /**
     * 同步请求，返回JSONObject
     */
    public static JSONObject requestSync(User user, ReqParam reqParameter, boolean async) {
        // Stays null for invalid arguments, a null response, a status outside 200 to 299, or an
        // empty body. Otherwise it is whatever string2JSONObject gives for the body, so a 204
        // reply with no body yields null.
        JSONObject res = null;
        if (reqParameter != null && reqParameter.checkValid() && user != null) {
            xhr.xhrResponse response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
            if (response != null && response.code >= 200 && response.code < 300 && !TextUtils.isEmpty(response.result)) {
                res = JSONUtils.string2JSONObject(response.result);
            }
        }
        return res;
    }

    /**
     * 异步请求,返回JSONObject
     */
    public static long request(User user, ReqParam reqParameter, Callback<JSONObject> callback) {
        // The nanoTime value is returned at once and handed to every callback, so a caller can
        // match replies to calls. It is returned even when callback is null, and in that case no
        // request is sent.
        final long sequence = System.nanoTime();
        if (callback != null) {
            // MyRunnable carries a single object, so all arguments are boxed into this JSONObject
            // and read back by key on the worker thread.
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Callback<JSONObject> callback = (Callback<JSONObject>) JSONUtils.getObject(object, "callback");
                    // The arguments are checked again on the worker; any missing one, or an
                    // invalid ReqParam, is reported as code 0 "args have null.".
                    if (callback != null && user != null && reqParameter != null && reqParameter.checkValid()) {
                        try {
                            // Async paths always pass true for async.
                            JSONObject jo = requestSync(user, reqParameter, true);
                            // A null here covers every failure case of requestSync, whether
                            // transport, status, empty body or unparsable body, so they all reach
                            // the caller as code 0 "return null".
                            if (jo != null) {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callSuccess(sequence, jo, null);
                                }
                            } else {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callFail(sequence, 0, "return null");
                                }
                            }
                        } catch (Exception e) {
                            // This catch also covers exceptions thrown by callback.callSuccess, so
                            // a success callback that throws is followed by callFail with that
                            // exception's message.
                            ConfigureLog4J.printStackTrace(e, Log);
                            if (reqParameter == null || !reqParameter.getIsStop().isStop)
                                callback.callFail(sequence, 0, e.getMessage());
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        return sequence;
    }

    /**
     * 同步请求，返回实体类
     */
    public static <T> XHResult requestSync(User user, ReqParam reqParameter, T res, boolean async) {
        // Starts out unsuccessful; only a successful response status flips it to success at the
        // end.
        XHResult result = new XHResult(false);
        Log.info("requestSync(0)");
        if (reqParameter != null && reqParameter.checkValid() && res != null && user != null) {
            Log.info("requestSync(1)");
            xhr.xhrResponse response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
            // Storing the response lets callers read its code, error and detail messages and
            // response headers from the returned XHResult.
            result.setResponse(response);
            if (result.isResponseSuccess()) {
                Log.info("requestSync(2)");
                JSONObject jo = JSONUtils.string2JSONObject(response.result);
                // Only a non-empty object fills res. A body of "{}" or one that does not parse
                // leaves res untouched, yet success is still set below, so callers can receive an
                // unchanged entity.
                if (jo != null && jo.length() > 0) {
                    long usedTime = System.currentTimeMillis();
                    // For a Payload, Gson builds a fresh instance of res's runtime class, and copy
                    // moves its fields into res, so the caller's reference stays the filled
                    // object. The parsed JSONObject is kept on the Payload as well. A parse error
                    // is only printed and does not stop success.
                    if (res instanceof Payload) {
                        try {
                            T res2 = (T) gson.fromJson(response.result, res.getClass());
                            ((Payload) res).copy(res2);
                            ((Payload) res).data_192830384948294821 = jo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Objects that are not Payload are filled directly from the parsed
                        // JSONObject by JSONUtils.fromJson, using res's runtime class.
                        JSONUtils.fromJson(jo, res, res.getClass());
                    }
                    usedTime = System.currentTimeMillis() - usedTime;
                    Log.info("requestSync fromJson time=" + usedTime + "ms");
                }
                result.setIsSuccess(true);
            }
        }
        return result;
    }

    /**
     * 异步请求，返回实体类
     */
    public static <T> long request(User user, ReqParam reqParameter, Class<T> clazz, Callback<T> callback) {
        // These overloads only reorder arguments. Each one funnels into the six-argument request
        // with either a class to instantiate or an object to fill, and with no custom sync method.
        return request(user, reqParameter, callback, null, clazz);
    }

    public static <T> long request(User user, ReqParam reqParameter, Callback<T> callback, Class<T> clazz) {
        return request(user, reqParameter, callback, null, clazz);
    }

    /**
     * With an instance given, that same object is filled in place and handed to callSuccess.
     */
    public static <T> long request(User user, ReqParam reqParameter, Callback<T> callback, T t) {
        return request(user, reqParameter, callback, t, null);
    }

    private static <T> long request(User user, ReqParam reqParameter, Callback<T> callback, T t, Class<T> clazz) {
        return request(user, reqParameter, clazz, t, callback, null);
    }

    /**
     * Entity form of the async helper. When selfRequestSync is given as a static method, it
     * replaces requestSync and is invoked as (user, reqParameter, t, true), with its return value
     * cast to XHResult.
     */
    public static <T> long request(User user, ReqParam reqParameter, Class<T> clazz, T t, Callback<T> callback, Method selfRequestSync) {
        final long sequence = System.nanoTime();
        if (callback != null) {
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            JSONUtils.put(object, "clazz", clazz);
            JSONUtils.put(object, "object", t);
            JSONUtils.put(object, "selfRequestSync", selfRequestSync);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Object selfRequestSync = JSONUtils.getObject(object, "selfRequestSync");
                    Callback<T> callback = (Callback<T>) JSONUtils.getObject(object, "callback");
                    T t = (T) JSONUtils.getObject(object, "object");
                    if (t == null) t = null;
                    // With no instance supplied, one is built through clazz's public no-argument
                    // constructor. If that constructor is missing or throws, t stays null and the
                    // request is reported as "args have null." without being sent.
                    if (t == null) {
                        Object tmpClazz = JSONUtils.getObject(object, "clazz");
                        if (tmpClazz != null) {
                            Class<T> clazz = (Class<T>) tmpClazz;
                            Constructor<T> cs = null;
                            try {
                                cs = clazz.getConstructor();
                                t = cs.newInstance();
                            } catch (Exception e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                                t = null;
                            }
                        }
                    }
                    if (callback != null && user != null && reqParameter != null && reqParameter.checkValid() && t != null) {
                        XHResult result = new XHResult(false);
                        // Only a static Method is used, invoked with a null receiver; a null or
                        // instance method falls back to requestSync.
                        if (selfRequestSync instanceof Method && Modifier.isStatic(((Method) selfRequestSync).getModifiers())) {
                            try {
                                // If the invoke fails, the error is logged and result keeps its
                                // initial unsuccessful XHResult, so the caller gets callFail with
                                // that result's code and messages.
                                result = (XHResult) ((Method) selfRequestSync).invoke(null, user, reqParameter, t, true);
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            } catch (InvocationTargetException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        } else {
                            result = requestSync(user, reqParameter, t, true);
                        }
                        if (result.isSuccess()) {
                            if (!reqParameter.getIsStop().isStop) {
                                // Success hands back the same t that was filled, together with the
                                // response headers from the result.
                                callback.callSuccess(sequence, t, result.getResponseHeader());
                            }
                        } else {
                            if (!reqParameter.getIsStop().isStop) {
                                // The error message is preferred; when it is empty, the detail
                                // message is sent instead.
                                callback.callFail(sequence, result.getCode(), !TextUtils.isEmpty(result.getErrorMessage()) ? result.getErrorMessage() : result.getDetailMessage());
                            }
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        return sequence;
    }

    /**
     * 同步请求, 只返回http结果
     */
    public static xhr.xhrResponse getResponseSync(User user, ReqParam reqParameter, boolean async) {
        // No status or body check happens here; the raw response is returned as is, and it is null
        // only when the arguments are invalid.
        xhr.xhrResponse response = null;
        if (reqParameter != null && reqParameter.checkValid() && user != null) {
            response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
        }
        return response;
    }

    /**
     * 异步，只返回http结果
     */
    public static long getResponse(User user, ReqParam reqParameter, Callback<xhr.xhrResponse> callback) {
        final long sequence = System.nanoTime();
        if (callback != null) {
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Callback<xhr.xhrResponse> callback = (Callback<xhr.xhrResponse>) JSONUtils.getObject(object, "callback");
                    if (callback != null && user != null && reqParameter != null && reqParameter.checkValid()) {
                        try {
                            xhr.xhrResponse response = getResponseSync(user, reqParameter, true);
                            // The status check happens here instead: for example, 200 gives
                            // callSuccess with the whole response, and 404 gives
                            // callFail(sequence, 404, the response's error message).
                            if (response.code >= 200 && response.code < 300) {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callSuccess(sequence, response, null);
                                }
                            } else {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callFail(sequence, response.code, response.getErrorMessage());
                                }
                            }
                        } catch (Exception e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                            if (reqParameter == null || !reqParameter.getIsStop().isStop)
                                callback.callFail(sequence, 0, e.getMessage());
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        return sequence;
    }

    /**
     * 同步，只获取 http 异常结果，不获取内容
     */
    public static XHResult deleteRequestSync(User user, ReqParam reqParameter, boolean async) {
        // Success depends only on the response status check in XHResult; the body is never parsed.
        XHResult res = new XHResult(false);
        if (reqParameter != null && reqParameter.checkValid() && user != null) {
            xhr.xhrResponse response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
            res.setResponse(response);
            if (res.isResponseSuccess()) {
                res.setIsSuccess(true);
            }
        }
        return res;
    }

    /**
     * 异步，只获取 http 异常结果，不获取内容
     */
    public static long deleteRequest(User user, ReqParam reqParameter, Callback<XHResult> callback) {
        final long sequence = System.nanoTime();
        if (callback != null) {
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Callback<XHResult> callback = (Callback<XHResult>) JSONUtils.getObject(object, "callback");
                    if (callback != null && user != null && reqParameter != null && reqParameter.checkValid()) {
                        try {
                            XHResult result = deleteRequestSync(user, reqParameter, true);
                            if (result.isSuccess()) {
                                if (!reqParameter.getIsStop().isStop) {
                                    // The XHResult itself is the success value, so callers can
                                    // still read the code and headers from it.
                                    callback.callSuccess(sequence, result, result.getResponseHeader());
                                }
                            } else {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callFail(sequence, result.getCode(), !TextUtils.isEmpty(result.getErrorMessage()) ? result.getErrorMessage() : result.getDetailMessage());
                                }
                            }
                        } catch (Exception e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                            if (reqParameter == null || !reqParameter.getIsStop().isStop)
                                callback.callFail(sequence, 0, e.getMessage());
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        return sequence;
    }

    /**
     * 同步请求，返回JSONArray结果
     */
    public static JSONArray requestListSync(User user, ReqParam reqParameter, boolean async) {
        // Same rules as the JSONObject requestSync: null unless the status is in 200 to 299 and
        // the body is non-empty, and otherwise whatever string2JSONArray gives.
        JSONArray res = null;
        if (reqParameter != null && reqParameter.checkValid() && user != null) {
            xhr.xhrResponse response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
            if (response != null && response.code >= 200 && response.code < 300 && !TextUtils.isEmpty(response.result)) {
                res = JSONUtils.string2JSONArray(response.result);
            }
        }
        return res;
    }

    /**
     * 异步请求, 返回JSONArray结果
     */
    public static long requestList(User user, ReqParam reqParameter, Callback<JSONArray> callback) {
        final long sequence = System.nanoTime();
        if (callback != null) {
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Callback<JSONArray> callback = (Callback<JSONArray>) JSONUtils.getObject(object, "callback");
                    if (callback != null && user != null && reqParameter != null && reqParameter.checkValid()) {
                        try {
                            JSONArray jo = requestListSync(user, reqParameter, true);
                            // A null array covers every failure of requestListSync, so each one is
                            // reported as code 0 "return null".
                            if (jo != null) {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callSuccess(sequence, jo, null);
                                }
                            } else {
                                if (!reqParameter.getIsStop().isStop) {
                                    callback.callFail(sequence, 0, "return null");
                                }
                            }
                        } catch (Exception e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                            if (reqParameter == null || !reqParameter.getIsStop().isStop)
                                callback.callFail(sequence, 0, e.getMessage());
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        return sequence;
    }

    /**
     * 同步，获取列表
     */
    public static <T> XHResult requestListSync(User user, ReqParam reqParameter, Class<T> clazz, ArrayList<T> arrayList, boolean async) {
        // Only reorders arguments, passing them to the overload that takes the list before async.
        return requestListSync(user, reqParameter, arrayList, async, clazz);
    }

    /**
     * Appends parsed elements to the caller's list without clearing it, so entries already in the
     * list stay in front of the new ones.
     */
    public static <T> XHResult requestListSync(User user, ReqParam reqParameter, ArrayList<T> arrayList, boolean async, Class<T> clazz) {
        XHResult result = new XHResult(false);
        if (reqParameter != null && reqParameter.checkValid() && arrayList != null && user != null) {
            xhr.xhrResponse response = user.getXhrResponse(reqParameter.method, reqParameter.url
                    , reqParameter.getUrlParameter(), reqParameter.getPutJSONObjectData(), reqParameter.getPutJSONArrayData()
                    , reqParameter.getPutStringData(), reqParameter.getRequestHeaders(), reqParameter.getIsStop(), async);
            result.setResponse(response);
            if (result.isResponseSuccess()) {
                long usedTime = System.currentTimeMillis();
                JSONArray ja = null;
                // With a path set, the trimmed body decides how it is read: one starting with "{"
                // is parsed as an object and the array is taken at the path, while one starting
                // with "[" is parsed as an array and the path is applied to it. Any other body
                // leaves ja null.
                if (!TextUtils.isEmpty(reqParameter.resultJsonPath())) {
                    JSONObject jo;
                    if (response.result.trim().startsWith("{")) {
                        jo = JSONUtils.string2JSONObject(response.result);
                        ja = JSONUtils.getJSONArrayEx(jo, reqParameter.resultJsonPath());
                    } else if (response.result.trim().startsWith("[")) {
                        ja = JSONUtils.getJSONArrayEx(JSONUtils.string2JSONArray(response.result), reqParameter.resultJsonPath());
                    }

                } else {
                    // Without a path, the whole body must be a JSON array.
                    ja = JSONUtils.string2JSONArray(response.result);
                }

                if (ja != null && ja.length() > 0) {
                    // Each element is converted from its string form with Gson on its own. An
                    // element that fails is printed and skipped, so for three elements with a bad
                    // second one, the list gains two.
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            T t = gson.fromJson(JSONUtils.getString(ja, i), clazz);
                            // Payload elements also keep their raw JSONObject from the array.
                            if(t instanceof Payload){
                                ((Payload)t).data_192830384948294821 = JSONUtils.getJSONObject(ja, i);
                            }
                            arrayList.add(t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                usedTime = System.currentTimeMillis() - usedTime;
                Log.info("requestListSync fromJson time=" + usedTime + "ms");
                // Success is set even when no array was found or it was empty, so an empty list
                // can come back as a successful result.
                result.setIsSuccess(true);
            }
        }
        return result;
    }

    /**
     * Both overloads only reorder arguments and end in the six-argument requestList, with no list
     * supplied and no custom sync method.
     */
    public static <T> long requestList(User user, ReqParam reqParameter, Class<T> t, Callback<ArrayList<T>> callback) {
        return requestList(user, reqParameter, callback, t);
    }

    public static <T> long requestList(User user, ReqParam reqParameter, Callback<ArrayList<T>> callback, Class<T> t) {
        return requestList(user, reqParameter, t, callback, null);
    }


    /**
     * With no list given, the worker creates a new list and delivers that one.
     */
    public static <T> long requestList(User user, ReqParam reqParameter, Class<T> clazz, Callback<ArrayList<T>> callback, Method selfRequestListSync) {
        return requestList(user, reqParameter, clazz, null, callback, selfRequestListSync);
    }

    /**
     * List form of the async helper. When selfRequestListSync is given as a static method, it is
     * invoked as (user, reqParameter, clazz, arrayList, true), the same argument order as
     * requestListSync(User, ReqParam, Class, ArrayList, boolean).
     */
    public static <T> long requestList(User user, ReqParam reqParameter, Class<T> clazz, ArrayList<T> arrayList, Callback<ArrayList<T>> callback, Method selfRequestListSync) {
        final long sequence = System.nanoTime();
        if (callback != null) {
            JSONObject object = new JSONObject();
            JSONUtils.put(object, "sequence", sequence);
            JSONUtils.put(object, "user", user);
            JSONUtils.put(object, "reqParam", reqParameter);
            JSONUtils.put(object, "callback", callback);
            JSONUtils.put(object, "clazz", clazz);
            JSONUtils.put(object, "list", arrayList);
            JSONUtils.put(object, "selfRequestListSync", selfRequestListSync);
            //线程池
            AquaPaas.fixedThreadPool.execute(new MyRunnable(object) {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) obj;
                    long sequence = JSONUtils.getLong(object, "sequence", -1L);
                    User user = (User) JSONUtils.getObject(object, "user");
                    ReqParam reqParameter = (ReqParam) JSONUtils.getObject(object, "reqParam");
                    Callback<ArrayList<T>> callback = (Callback<ArrayList<T>>) JSONUtils.getObject(object, "callback");
                    Class<T> clazz = (Class<T>) JSONUtils.getObject(object, "clazz");
                    Object selfRequestListSync = JSONUtils.getObject(object, "selfRequestListSync");
                    ArrayList<T> arrayList = (ArrayList<T>) JSONUtils.getObject(object, "list");
                    // Here clazz is required, not optional as in the entity form, because every
                    // element is parsed into it.
                    if (user != null && callback != null && reqParameter != null && reqParameter.checkValid() && clazz != null) {
                        // When the caller supplies a list, that same instance is appended to and
                        // handed to callSuccess; otherwise a fresh list is used.
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        XHResult result = new XHResult(false);
                        if (selfRequestListSync instanceof Method && Modifier.isStatic(((Method) selfRequestListSync).getModifiers())) {
                            try {
                                // Any invoke failure is logged and leaves result unsuccessful,
                                // which leads to callFail below.
                                result = (XHResult) ((Method) selfRequestListSync).invoke(null, user, reqParameter, clazz, arrayList, true);
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            } catch (InvocationTargetException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        } else {
                            result = requestListSync(user, reqParameter, arrayList, true, clazz);
                        }
                        if (result.isSuccess()) {
                            if (!reqParameter.getIsStop().isStop) {
                                // The list goes back together with the response headers, and only
                                // when the stop flag is still clear.
                                callback.callSuccess(sequence, arrayList, result.getResponseHeader());
                            }
                        } else {
                            if (!reqParameter.getIsStop().isStop) {
                                callback.callFail(sequence, result.getCode(), !TextUtils.isEmpty(result.getErrorMessage()) ? result.getErrorMessage() : result.getDetailMessage());
                            }
                        }
                    } else {
                        if (callback != null && (reqParameter == null || !reqParameter.getIsStop().isStop))
                            callback.callFail(sequence, 0, "args have null.");
                    }
                }
            });
        }
        // The sequence is returned before the worker runs, so it may reach the caller before any
        // callback fires.
        return sequence;
    }
}
