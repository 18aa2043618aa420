package com.syterix.mylibxhr;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library's HTTP entry point: a request description (xhrParameter), its outcome
 * (xhrResponse), a stop flag and a progress listener, and the blocking requestToServer that runs
 * one request through OkHttp (XHROkhttp).
 */
public class xhr {
    private static final Logger Log = Logger.getLogger(xhr.class);

    public static class xhrParameter {
        /** GET, HEAD, POST, PUT or DELETE */
        public String method = "GET";
        public String url = null;
        public JSONObject putData = null;
        public JSONArray putArrayData = null;
        public String putStringData = null;
        public MyBitmap putBitmap = null;
        public File putFile = null;
        public byte[] putBodyData = null;
        public String putBodyString = null;
        /** each entry holds "field" and "value" */
        public ArrayList<Map<String, String>> requestHeaders = null;
        /** false: XHRequest.start() waits for the answer */
        public boolean async = false;
        /** 0: the body as text, 1: a bitmap, 2: a file under savePath */
        public int saveType = 0;
        public String savePath = null;
        public String saveFileName = null;
        /** ms; 0 keeps OkHttp's own timeouts */
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
        public int writeTimeout = 10000;
        /** how many times a request that fails to connect is sent at most */
        public int connectTimeoutRetryTime = 3;
        public boolean useCookie = false;
        /** a client to build on instead of the shared one */
        public OkHttpClient client = null;
    }

    public static class xhrResponse {
        /** HTTP status; 0 when no answer came */
        public int code = 0;
        public String result = null;
        public Map<String, List<String>> headerFields = null;
        public long contentLength = -1;
        public Bitmap bitmap = null;

        /** The x-aqua-error-message header (URL-decoded) if sent, otherwise the body. */
        public String getErrorMessage() {
            if (headerFields != null) {
                List<String> values = headerFields.get("x-aqua-error-message");
                if (values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0))) {
                    return UrlDeal.decodeURIComponent(values.get(0));
                }
            }
            return result;
        }
    }

    public static class isStop {
        public boolean isStop = false;

        public isStop(boolean isStop) {
            this.isStop = isStop;
        }
    }

    public interface xhrProgress {
        void progress(long progress, long contentLength, xhrParameter parameter);
    }

    public static xhrResponse requestToServer(xhrParameter parameter) {
        return requestToServer(parameter, null, null);
    }

    /**
     * Sends the request and waits for its answer. For saveType 2 the body is written to
     * savePath/saveFileName; without a name, the last URL segment before any query is used.
     */
    public static xhrResponse requestToServer(xhrParameter parameter, xhrProgress progress, isStop stop) {
        if (stop == null) {
            stop = new isStop(false);
        }
        if (parameter.method == null) {
            parameter.method = "GET";
        }
        File saveFile = null;
        if (parameter.saveType == 2 && parameter.savePath != null && parameter.url != null) {
            if (TextUtils.isEmpty(parameter.saveFileName)) {
                String name = parameter.url;
                if (name.indexOf("?") >= 0) {
                    name = name.substring(0, name.indexOf("?"));
                }
                if (name.lastIndexOf("/") >= 0) {
                    name = name.substring(name.lastIndexOf("/") + 1);
                }
                parameter.saveFileName = name;
            }
            saveFile = new File(parameter.savePath, parameter.saveFileName);
        }
        return XHROkhttp.requestToServerByOkhttp(parameter, saveFile, progress, stop, new xhrResponse());
    }

    public static void printInfoLog(String msg) {
        Log.info(msg);
    }
}
