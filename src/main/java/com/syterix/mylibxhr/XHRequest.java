/*
 * Runs one HTTP call through OkHttp, with client and request built by XHROkhttp, and stores the
 * outcome in the public response field. start cancels any call still held, may clear a download
 * target file, and then enqueues the new call. When requestParameter.async is false, start waits
 * on the Call until onResponse, onFailure or stop calls notifyAll. The stop flag _isStop is passed
 * to XHROkhttp while the response is read, and start can replace it.
 */
package com.syterix.mylibxhr;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XHRequest {

    private static final Logger Log = Logger.getLogger(XHRequest.class);

    /**
     * load receives 2xx responses; error receives all other codes, and failures with code 0.
     */
    public interface CallBack {
        void error(XHRequest request, xhr.xhrResponse response);

        void load(XHRequest request, xhr.xhrResponse response);
    }

    /**
     * 请求内容
     */
    public xhr.xhrParameter requestParameter = null;
    /**
     * 请求结果回调
     */
    public CallBack responseCallback = null;

    public xhr.xhrResponse response = null;

    public xhr.xhrProgress progressCallBack = null;

    private Call call = null;

    private xhr.isStop _isStop = new xhr.isStop(false);

    private File saveFile = null;

    /**
     * 构建okhttp的时间消耗
     */
    private long beforeRequst = 0;
    /**
     * 请求时间消耗
     */
    private long requstTime = 0;

    public XHRequest(xhr.xhrParameter requestParameter) {
        this.requestParameter = requestParameter;
    }

    public XHRequest(xhr.xhrParameter requestParameter, CallBack cb) {
        this.requestParameter = requestParameter;
        this.responseCallback = cb;
    }

    public XHRequest(xhr.xhrParameter requestParameter, CallBack cb, xhr.xhrProgress cb_progress) {
        this.requestParameter = requestParameter;
        this.responseCallback = cb;
        this.progressCallBack = cb_progress;
    }

    public synchronized void start() {
        start(null);
    }

    /**
     * A call still held from an earlier start has its flag set and is cancelled first.
     */
    public synchronized void start(xhr.isStop isStop) {
        if (call != null) {
            _isStop.isStop = true;
            synchronized (call) {
                if (call != null)
                    call.cancel();
                call = null;
            }
        }
        if ((requestParameter != null) && (requestParameter.saveType == 2) && (requestParameter.savePath != null) && (requestParameter.url != null)) {
            if ((requestParameter.saveFileName == null) || (requestParameter.saveFileName.length() == 0)) {
                if (requestParameter.url.indexOf("?") >= 0)
                    requestParameter.saveFileName = requestParameter.url.substring(0, requestParameter.url.indexOf("?"));
                else
                    requestParameter.saveFileName = requestParameter.url;
                if (requestParameter.saveFileName.lastIndexOf("/") >= 0)
                    requestParameter.saveFileName = requestParameter.saveFileName.substring(requestParameter.saveFileName.lastIndexOf("/") + 1);
            }

            if (requestParameter.saveFileName.length() > 0) {
                File file = new File(requestParameter.savePath, requestParameter.saveFileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        beforeRequst = System.currentTimeMillis();

        OkHttpClient httpClient = XHROkhttp.buildOkHttpClient(requestParameter, progressCallBack);

        Request xhrRequest = XHROkhttp.buildOkHttpRequest(requestParameter, progressCallBack);

        // beforeRequst now holds the build time. requstTime holds a start timestamp that a
        // callback turns into elapsed time.
        beforeRequst = System.currentTimeMillis() - beforeRequst;
        requstTime = System.currentTimeMillis();

        // If the flag passed in is already set, start returns without sending anything.
        _isStop.isStop = false;
        if (isStop != null)
            _isStop = isStop;

        if (_isStop.isStop)
            return;

        call = httpClient.newCall(xhrRequest);
        // The lock is taken before enqueueing, so a callback cannot notify before wait releases
        // the lock.
        synchronized (call) {
            response = null;
            if (call != null) {
                call.enqueue(callback);
                if (!requestParameter.async) {
                    try {
                        call.wait();
                        call = null;
                    } catch (InterruptedException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                        call.cancel();
                        call = null;
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * May run from another thread. It sets the flag, cancels an executed call and wakes a start
     * blocked in wait.
     */
    public void stop() {
        _isStop.isStop = true;
        Call current = call;
        if (current != null) {
            synchronized (current) {
                if (current.isExecuted())
                    current.cancel();
                current.notifyAll();
                call = null;
            }
        }
    }

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	public okhttp3.Callback callback = new okhttp3.Callback() {

        @Override
        public void onResponse(Call call, Response res) throws IOException {
            // The response object is published before acceptOkHttpResponse fills it from the
            // OkHttp response.
            xhr.xhrResponse response = new xhr.xhrResponse();
            XHRequest.this.response = response;
            requstTime = System.currentTimeMillis() - requstTime;
            if (res != null) {
                XHROkhttp.acceptOkHttpResponse(requestParameter, res, saveFile, progressCallBack, _isStop, response, beforeRequst, requstTime, 1);
            }
            if (responseCallback != null) {
                if ((response.code >= 200) && (response.code < 300)) {
                    responseCallback.load(XHRequest.this, response);
                } else {
                    responseCallback.error(XHRequest.this, response);
                }
            }
            if (call != null) {
                synchronized (call) {
                    call.notifyAll();
                }
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Failures of a call this object no longer holds, such as one replaced by a restart or
            // cleared by stop, are ignored.
            if (call != XHRequest.this.call)
                return;
            requstTime = System.currentTimeMillis() - requstTime;
            xhr.xhrResponse response = new xhr.xhrResponse();
            XHRequest.this.response = response;
            response.code = 0;
            if (e != null) {
                response.result = e.getMessage();
            }
            xhr.printInfoLog("===== okHttp after " + requestParameter.method + " start =====" + "\n" + requestParameter.url + "\nBuild request time consuming::" + beforeRequst + "ms" + "\nResponse code::" + response.code + "\nRequest time consuming::" + requstTime + "ms" + "\nRequest Error:" + response.result + "\n" + "===== okHttp after" + requestParameter.method + " end =====");
            if (responseCallback != null) {
                responseCallback.error(XHRequest.this, response);
            }
            if (call != null) {
                synchronized (call) {
                    call.notifyAll();
                }
            }
        }
    };

}
