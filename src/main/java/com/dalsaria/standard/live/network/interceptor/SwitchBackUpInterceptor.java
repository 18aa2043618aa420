/*
 * Counts failed requests in a shared static counter. Once five have failed in a row, requests for
 * the base or backup address are rewritten onto the scheme, host and port of
 * RequestUrlUtil.getBaseUrl(). Any exception while sending or reading raises the count. A matching
 * response whose non-empty body parses as JSON resets it to zero, and a code of 403 with a msg
 * clears the stored login data, shows the message and posts a logout event.
 */
package com.dalsaria.standard.live.network.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.standard.live.event.play.SingleOutLoginEvent;
import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.xlog.XLog;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 主地址切换备用地址逻辑：
 * 连续访问次数(5次) = {@link #MAX_FAILURES_BEFORE_SWITCH}
 * 失败累加一次 {@link #errorRequestTime} 成功一次清零 请求走了(正常业务和心跳)才会执行，网络异常
 */
public class SwitchBackUpInterceptor implements Interceptor {
    private static final String TAG = SwitchBackUpInterceptor.class.getSimpleName();

    public static final int MAX_FAILURES_BEFORE_SWITCH = 5;
    /**
     * 重连次数
     */
    public static volatile int errorRequestTime = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        try {

            //获取旧的请求
            Request oldRequest = chain.request();

            //获取旧的Host
            HttpUrl oldUrl = oldRequest.url();
            // Once the count reaches 5, every matching request is sent here instead; its response
            // is returned unparsed, so this path never resets the count, though an exception from
            // proceed still raises it.
            if (oldUrl != null && RequestUrlUtil.isContainBaseOrBackupUrl(oldUrl.toString()) && errorRequestTime >= MAX_FAILURES_BEFORE_SWITCH) {
                //切换为备份域名
                XLog.i(TAG, "intercept: start switch backup url");
                Request.Builder requestBuilder = oldRequest.newBuilder();
                HttpUrl baseHttpUrl = HttpUrl.get(URI.create(RequestUrlUtil.getBaseUrl()));
                Request newRequest = requestBuilder.url(oldUrl.newBuilder().scheme(baseHttpUrl.scheme()).host(baseHttpUrl.host()).port(baseHttpUrl.port()).build()).build();
                response = chain.proceed(newRequest);
                return response;

            }
            response = chain.proceed(oldRequest);
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer; reading a clone below leaves those
            // bytes in place, so the caller can still read the body.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String json = buffer.clone().readString(charset);
            String url = "";
            if(response != null && response.request() != null && response.request().url() != null){
                url = response.request().url().toString();
            }

            XLog.i(TAG,"url: " + url);
            if (url != null && RequestUrlUtil.isContainBaseOrBackupUrl(url)) {

                if (!TextUtil.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    // The reset comes only after the body parses, so a non-JSON body throws first
                    // and is counted as a failure.
                    errorRequestTime = 0;
                    XLog.i(TAG, "enter url  ");

                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        XLog.i(TAG, "intercept: " + code);
                        if (code == 403) {
                            if (jsonObject.has("msg")) {
                                String message = jsonObject.getString("msg");
                                CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
                                CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
                                CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, "");
                                // Posted to the main looper so the toast shows on the main thread,
                                // whichever thread runs intercept.
                                new Handler(Looper.getMainLooper()).post(() -> ToastUtils.show(message));
                                // Sticky, so a subscriber that registers after this post still
                                // receives the logout event.
                                EventBus.getDefault().postSticky(new SingleOutLoginEvent(message));
                            }
                        }


                    }
                }
            }
            return response;
        } catch (Exception e) {
            // Counts this failure; the exception is not rethrown.
            switchBackUpUrl();
            e.printStackTrace();
        } finally {
            // 没有拿到响应时按原请求重新发起
            if (response == null && chain != null) {
                // Runs only when proceed threw before a response came back; the original request
                // is sent once more, and an IOException from that retry reaches the caller.
                return chain.proceed(chain.request());
            }
        }
        return response;


    }

    /**
     * 切换备份url
     */
    private void switchBackUpUrl() {
        // Locked on the class because the counter is static and shared by every instance; the
        // fifth failure also sets the flag in RequestUrlUtil.
        synchronized (SwitchBackUpInterceptor.class) {
            errorRequestTime++;
            if (errorRequestTime >= MAX_FAILURES_BEFORE_SWITCH) {
                RequestUrlUtil.isSwitchBackUrl = true;
            }
        }

    }


}
