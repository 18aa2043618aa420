/*
 * Turns a ReqParam (URL, method, headers, query parameters, one optional body) into an
 * xhr.xhrParameter and runs it with requestSync. request and requestList run requestSync on a
 * shared fixed thread pool and parse the body into a JSONObject or JSONArray, optionally through
 * resultJsonPath. They then report through a Callback tagged with a sequence number. ReqParam's
 * isStop flag is shared with the running request: cancel sets it, and no callback is made once it
 * is set.
 */
package com.syterix.mylibxhr;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequest {

    private static final Logger Log = Logger.getLogger(JSONRequest.class);

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public static final ExecutorService fixedThreadPool;//固定大小线程池

    static {
        // Four threads per processor, shared by every request and requestList call.
        fixedThreadPool = Executors.newFixedThreadPool(cpuCount * 4, new MyDefaultThreadFactory("JSONRequest"));
    }

    public static class ReqParam {
		/**
		 * Each ReqParam starts with its own unset flag. isStop(...) can swap in a flag shared by
		 * several params, so that one cancel stops them all.
		 */
		private xhr.isStop isStop = new xhr.isStop(false);

		protected String url;
		protected String method;
		
		/**
		 * These hooks are meant for subclasses. Each returns null by default, which means no extra
		 * headers, no query parameters, no body and no result path.
		 */
		protected ArrayList<Map<String, String>> getRequestHeaders(){
			return null;
		}
		
		protected JSONObject getUrlParameter(){
			return null;
		}
		
		protected String getPutStringData(){
			return null;
		}
		
		protected JSONObject getPutJSONObjectData(){
			return null;
		}
		
		protected JSONArray getPutJSONArrayData(){
			return null;
		}
		
		protected String resultJsonPath(){
			return null;
		}
		
		public void isStop( xhr.isStop isStop ){
			this.isStop = isStop;
		}
		
		public xhr.isStop getIsStop(){
			return isStop;
		}
		
		/**
		 * Sets the flag in place, so a request already holding this isStop object sees the change.
		 */
		public void cancel(){
			this.isStop.isStop = true;
		}
		
		/**
		 * Both method and url must be non-empty; requestSync and the worker runnables reject the
		 * param otherwise.
		 */
		public boolean checkValid(){
			return !TextUtils.isEmpty(method) && !TextUtils.isEmpty(url);
		}
	}
	
    /**
     * Returns null when reqParam is null or invalid, or when WEFSAddress is empty. The async
     * argument only picks the transport: true calls xhr.requestToServer, false runs an XHRequest.
     * In both cases parameter.async is set to false.
     */
    public static xhr.xhrResponse requestSync(String WEFSAddress, ReqParam reqParam, boolean async) {
        xhr.xhrResponse result = null;
        if ((reqParam == null) || (reqParam.checkValid() == false) || TextUtils.isEmpty(WEFSAddress))
            return result;

        xhr.xhrParameter parameter = new xhr.xhrParameter();

        parameter.method = reqParam.method;
        String url = reqParam.url;
        JSONObject u_param = reqParam.getUrlParameter();

        String address = null;
        if (url.startsWith("http") && url.contains("//")) {
            address = url.substring(0, url.indexOf("//") + 2);
            String path = url.substring(address.length());
            if (path.contains("/")) {
                address = address + path.substring(0, path.indexOf("/"));
                url = path.substring(path.indexOf("/"));
            } else {
                address = address + path;
                url = "";
            }
        }
        String path = "";
        // Query pairs in the URL are merged into u_param, but a key already supplied by
        // getUrlParameter wins. Pairs that don't split into exactly two parts on '=', such as
        // "flag", "a=" or "a=b=c", are dropped.
        if (url.contains("?")) {
            path = url.substring(0, url.indexOf("?"));
            String pathdata = url.substring(url.indexOf("?") + 1);
            String[] pathdatas = pathdata.split("&");
            if (pathdatas.length > 0) {
                if (u_param == null)
                    u_param = new JSONObject();
                for (int i = 0; i < pathdatas.length; i++) {
                    String[] data = pathdatas[i].split("=");
                    if ((data.length == 2) && (u_param.has(data[0]) == false)) {
                        try {
                            u_param.put(data[0], data[1]);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
            }
        } else {
            path = new String(url);
        }
        String rawPath = path;
        // Each segment is encoded separately so the slashes survive. "/a/c" splits into "", "a",
        // "c" and rebuilds as "//a/c", because the leading empty segment adds a slash. The check
        // below trims it to "/a/c".
        String[] paths = path.split("/");
        path = "";
        for (int i = 0; i < paths.length; i++) {
            path = path + "/" + UrlDeal.encodeURIComponent(paths[i]);
        }
        //android new String("//").split("/")  结果为0
        if (path.startsWith("//"))
            path = path.substring(1);
        // String.split drops trailing empty segments, so the trailing slash is put back: "/a/"
        // comes out of the loop as "/a" and becomes "/a/" here.
        if (rawPath.endsWith("/") && !path.endsWith("/"))
            path = path + "/";

        if (!TextUtils.isEmpty(address)) {//有HTTP协议与地址
            parameter.url = address + path;
        } else if (WEFSAddress.toLowerCase().startsWith("http"))//HTTP协议开始
            parameter.url = WEFSAddress + path;
        else
            parameter.url = "http://" + WEFSAddress + path;
        // Parameters are appended in u_param's key order, the first after '?' and the rest after
        // '&'. Values are encoded; keys are appended as they are.
        if (u_param != null) {
            try {
                JSONArray jsonNames = u_param.names();
                if (jsonNames != null) {
                    for (int i = 0; i < jsonNames.length(); i++) {
                        String value = u_param.getString(jsonNames.getString(i));
                        parameter.url = parameter.url + (i == 0 ? "?" : "&") + jsonNames.getString(i) + "=" + (UrlDeal.encodeURIComponent(value));
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }

        // Entries are added to the list that getRequestHeaders returned. Keep-Alive and Accept are
        // added even if the caller already set them.
        ArrayList<Map<String, String>> requestHeacers = reqParam.getRequestHeaders();
        if (requestHeacers == null)
            requestHeacers = new ArrayList<Map<String, String>>();
        Map<String, String> connection = new HashMap<String, String>();
        connection.put("field", "connection");
        connection.put("value", "Keep-Alive");
        requestHeacers.add(connection);

        Map<String, String> accept = new HashMap<String, String>();
        accept.put("field", "Accept");
        accept.put("value", "application/json,text/plain");
        requestHeacers.add(accept);

        String putStringData = reqParam.getPutStringData();
        JSONObject putData = reqParam.getPutJSONObjectData();
        JSONArray putArrayData = reqParam.getPutJSONArrayData();
        // Only one body is sent, chosen in the order string, JSONObject, JSONArray. The first
        // non-null one sets the body and its Content-Type.
        if (putStringData != null) {
            parameter.putStringData = putStringData;
            Map<String, String> contentType = new HashMap<String, String>();
            contentType.put("field", "Content-Type");
            contentType.put("value", "text/plain");
            requestHeacers.add(contentType);
        } else if (putData != null) {
            parameter.putData = putData;
            Map<String, String> contentType = new HashMap<String, String>();
            contentType.put("field", "Content-Type");
            contentType.put("value", "application/json");
            requestHeacers.add(contentType);
        } else if (putArrayData != null) {
            parameter.putArrayData = putArrayData;
            Map<String, String> contentType = new HashMap<String, String>();
            contentType.put("field", "Content-Type");
            contentType.put("value", "application/json");
            requestHeacers.add(contentType);
        }
        parameter.requestHeaders = requestHeacers;
        // XHRequest.start reads this flag and waits on the call until a callback or stop wakes it.
        parameter.async = false;//同步
        // With async true, the request goes to xhr.requestToServer with no callback. With async
        // false, an XHRequest runs on the calling thread and its response is read after start
        // returns.
        if (async) {
            result = xhr.requestToServer(parameter, null, reqParam.isStop);
        } else {
            XHRequest req = new XHRequest(parameter);
            req.start(reqParam.isStop);
            result = req.response;
        }

        return result;
    }

    /**
     * JSONRequest
     * <p>
     * String WEFSAddress
     * ReqParam reqParam
     * Callback<JSONArray> callback
     */
    public static long requestList(String WEFSAddress, ReqParam reqParam, Callback<JSONArray> cb) {
        // The sequence is returned at once and passed to the callback, so a caller can match
        // results to requests. With a null callback nothing is queued, but a sequence is still
        // returned.
        long sequence = System.nanoTime();
        if (cb != null) {
            // The arguments reach the worker inside a JSONObject, which the MyRunnable reads back.
            JSONObject data = new JSONObject();
            JSONUtils.put(data, "sequence", sequence);
            JSONUtils.put(data, "WEFSAddress", WEFSAddress);
            JSONUtils.put(data, "reqParam", reqParam);
            JSONUtils.put(data, "callback", cb);
            fixedThreadPool.execute(new MyRunnable(data) {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) this.obj;
					long sequence = JSONUtils.getLong(data, "sequence", -1);
					String WEFSAddress = JSONUtils.getString(data, "WEFSAddress");
					ReqParam reqParam = (ReqParam) JSONUtils.getObject(data, "reqParam");
					Callback<JSONArray> cb = (Callback<JSONArray>) JSONUtils.getObject(data, "callback");
					if ((cb != null) && !TextUtils.isEmpty(WEFSAddress) && (reqParam != null) && (reqParam.checkValid() == true)) {
						try {
							xhr.xhrResponse res = requestSync(WEFSAddress, reqParam, true);
							XHResult xhresult = new XHResult(false);
							xhresult.setResponse(res);
							// Only 2xx counts as success. Other codes go to callFail with
							// XHResult's error message, and a null response gives code 0 with
							// "return null".
							if ((res != null) && (res.code >= 200) && (res.code < 300)) {
								JSONArray result = null;
								// With a result path, a body starting with '{' or '[' is parsed
								// and the array at that path is taken. Any other body leaves
								// result null, which is still delivered through callSuccess.
								if (!TextUtils.isEmpty(reqParam.resultJsonPath())) {
									if (res.result.trim().startsWith("{"))
										result = JSONUtils.getJSONArrayEx(JSONUtils.string2JSONObject(res.result), reqParam.resultJsonPath());
									else if (res.result.trim().startsWith("["))
										result = JSONUtils.getJSONArrayEx(JSONUtils.string2JSONArray(res.result), reqParam.resultJsonPath());
								} else {
									result = JSONUtils.string2JSONArray(res.result);
								}
								// Each report is skipped once cancel has set the flag, so a
								// cancelled request gets no callback.
								if (!reqParam.isStop.isStop)
									cb.callSuccess(sequence, result, xhresult.getResponseHeader());
							} else if (res != null) {
								if (!reqParam.isStop.isStop)
									cb.callFail(sequence, res.code, xhresult.getErrorMessage());
							} else {
								if (!reqParam.isStop.isStop)
									cb.callFail(sequence, 0, "return null");
							}
						} catch (Exception ex) {
							// Exceptions are logged and reported as code 0 with the exception
							// message.
							ConfigureLog4J.printStackTrace(ex, Log);
							if ((reqParam == null) || (reqParam.isStop.isStop == false))
								cb.callFail(sequence, 0, ex.getMessage());
						}
					} else {
						// Invalid arguments are reported as code 0 with "args have null.", unless
						// the request was cancelled.
						if ((cb != null) && ((reqParam == null) || (reqParam.isStop.isStop == false)))
							cb.callFail(sequence, 0, "args have null.");
					}
                }
            });
        }
        return sequence;
    }

    /**
     * JSONRequest
     * <p>
     * String WEFSAddress
     * ReqParam reqParam
     * Callback<JSONObject> cb
     */
    public static long request(String WEFSAddress, ReqParam reqParam, Callback<JSONObject> cb) {
        // Follows the same flow as requestList, except that the body, or the part at
        // resultJsonPath, becomes a JSONObject.
        long sequence = System.nanoTime();
        if (cb != null) {
            JSONObject data = new JSONObject();
            JSONUtils.put(data, "sequence", sequence);
            JSONUtils.put(data, "WEFSAddress", WEFSAddress);
            JSONUtils.put(data, "reqParam", reqParam);
            JSONUtils.put(data, "callback", cb);
            fixedThreadPool.execute(new MyRunnable(data) {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) this.obj;
                    long sequence = JSONUtils.getLong(data, "sequence", -1);
					String WEFSAddress = JSONUtils.getString(data, "WEFSAddress");
					ReqParam reqParam = (ReqParam) JSONUtils.getObject(data, "reqParam");
					Callback<JSONObject> cb = (Callback<JSONObject>) JSONUtils.getObject(data, "callback");
					if ((cb != null) && !TextUtils.isEmpty(WEFSAddress) && (reqParam != null) && (reqParam.checkValid() == true)) {
						try {
							xhr.xhrResponse res = requestSync(WEFSAddress, reqParam, true);
							XHResult xhresult = new XHResult(false);
							xhresult.setResponse(res);
							if ((res != null) && (res.code >= 200) && (res.code < 300)) {
								JSONObject result = null;
								if (!TextUtils.isEmpty(reqParam.resultJsonPath())) {
									if (res.result.trim().startsWith("{"))
										result = JSONUtils.getJSONObjectEx(JSONUtils.string2JSONObject(res.result), reqParam.resultJsonPath());
									else if (res.result.trim().startsWith("["))
										result = JSONUtils.getJSONObjectEx(JSONUtils.string2JSONArray(res.result), reqParam.resultJsonPath());
								} else {
									result = JSONUtils.string2JSONObject(res.result);
								}
								if (!reqParam.isStop.isStop)
									cb.callSuccess(sequence, result, xhresult.getResponseHeader());
							} else if (res != null) {
								if (!reqParam.isStop.isStop)
									cb.callFail(sequence, res.code, xhresult.getErrorMessage());
							} else {
								if (!reqParam.isStop.isStop)
									cb.callFail(sequence, 0, "return null");
							}
						} catch (Exception ex) {
							ConfigureLog4J.printStackTrace(ex, Log);
							if ((reqParam == null) || (reqParam.isStop.isStop == false))
								cb.callFail(sequence, 0, ex.getMessage());
						}
					} else {
						if ((cb != null) && ((reqParam == null) || (reqParam.isStop.isStop == false)))
							cb.callFail(sequence, 0, "args have null.");
					}
                }
            });
        }
        return sequence;
    }
}
