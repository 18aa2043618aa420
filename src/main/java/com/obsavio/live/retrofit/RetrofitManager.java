/*
 * Enum singleton that builds one Retrofit ApiService in init and hands it out through getRequest.
 * Init must run first, otherwise getRequest throws IllegalStateException. The service sits in a
 * static field, so calling init again rebuilds the client and replaces the service for all later
 * callers.
 */
package com.obsavio.live.retrofit;

import com.obsavio.lib_common.utils.LogUtils;
import com.obsavio.live.config.Config;
import com.obsavio.live.retrofit.api.ApiService;
import com.obsavio.live.retrofit.converter.FastJsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public enum RetrofitManager {

    INSTANCE;

    private static ApiService request;

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                //打印retrofit日志
                LogUtils.logd(message);
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added. The logger therefore sees the request
        // before BaseUrlManagerInterceptor rewrites it, and it logs the base-URL form rather than
        // the final host.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(new OkHttpInterceptor.BaseUrlManagerInterceptor())
                .retryOnConnectionFailure(true)  //失败重新连接
                .connectTimeout(10, TimeUnit.SECONDS) //设置超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        // The base URL is read once here, while the host-switching interceptor reads it again on
        // every request. Both must agree for its prefix cut to line up.
        request = new Retrofit.Builder()
                .baseUrl(Config.getEpgUriConfigManage().getBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    public ApiService getRequest() {
        if (request == null) {
            throw new IllegalStateException("RetrofitManager not init");
        }
        return request;
    }

}
