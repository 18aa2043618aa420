/*
 * Adds common query parameters to every outgoing request whose URL matches the base or backup
 * address, and lets other requests pass unchanged. The nested Builder puts fixed pairs into one
 * map. Each matching request then refreshes that map with the stored token, a userid and the cp
 * value, and every entry is added to the URL. The map is shared by concurrent calls, so the
 * refresh and the injection run under its lock.
 */
package com.dalsaria.standard.live.network.interceptor;

import android.text.TextUtils;

import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicParamsInterceptor implements Interceptor {

    /**
     * Entries persist across requests, so Builder pairs under token, userid or cp are overwritten
     * on the first matching request.
     */
    private final Map<String, String> queryParamsMap = new HashMap<>();

    private BasicParamsInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (chain == null) {
            return chain.proceed(chain.request());
        }
        try {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();

            String requestUrl = null;
            if (request != null && request.url() != null) {
                requestUrl = request.url().toString();
            }
            if (requestUrl != null && RequestUrlUtil.isContainBaseOrBackupUrl(requestUrl)) {
                //添加url参数
                synchronized (queryParamsMap) {
                    addChangeCommonParam();
                    boolean isNeedProcessing = queryParamsMap.size() > 0;
                    if (isNeedProcessing) {
                        injectParamsIntoUrl(request.url().newBuilder(), requestBuilder, queryParamsMap);
                    }
                }
            }
            return chain.proceed(requestBuilder.build());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only after a non-IO exception; the original request is then sent without the
        // added parameters.
        return chain.proceed(chain.request());


    }

    private void addChangeCommonParam() {
        String userToken = CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "");
        if (!TextUtils.isEmpty(userToken)) {
            queryParamsMap.put("token", userToken);
        } else {
            // Drops a token left here by an earlier request.
            queryParamsMap.remove("token");
        }

        // For example, token abc at time 1000 ms gives abc-1000; with no token the value is -1000.
        queryParamsMap.put("userid", userToken + "-" + System.currentTimeMillis());
        queryParamsMap.put("cp", LiveCpUtil.getAreaCp());


    }

    private Request injectParamsIntoUrl(HttpUrl.Builder httpUrlBuilder, Request.Builder requestBuilder, Map<String, String> paramsMap) {
        if (paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            // Writes the new URL into the caller's builder; intercept depends on this, because it
            // builds its request from that builder afterwards.
            requestBuilder.url(httpUrlBuilder.build());
            return requestBuilder.build();
        }

        return null;
    }

    public static class Builder {
        BasicParamsInterceptor interceptor;

        public Builder() {
            interceptor = new BasicParamsInterceptor();
        }

        public Builder addQueryParam(String key, String value) {
            interceptor.queryParamsMap.put(key, value);
            return this;
        }

        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }

}
