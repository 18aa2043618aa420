/*
 * Holds one process-wide Retrofit setup. A lazily created singleton collects the base URL, OkHttp
 * client and debug flag, builds a client with timeouts, optional body logging, common query
 * parameters and backup switching, then builds a Retrofit and hands out API service proxies. Calls
 * must follow an order: setDebug comes before createDefaultClient, setBaseUrl and setOkHttpClient
 * before createRetrofit, and setRetrofit with that result before getApiService.
 */
package com.dalsaria.standard.live.network.basenet;

import android.os.Build;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.bean.LiveAreaConstant;
import com.dalsaria.standard.live.network.interceptor.BasicParamsInterceptor;
import com.dalsaria.standard.live.network.interceptor.SwitchBackUpInterceptor;
import com.dalsaria.standard.live.report.ApplicationInfo;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.DeviceInfoUtils;
import com.obsavio.live.retrofit.converter.FastJsonConverterFactory;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class HttpRequest {

    private static final Logger LOG = Logger.getLogger(HttpRequest.class.getName());
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private String mBaseUrl;
    private Boolean debug;

    /**
     * The JVM initializes the nested holder class on the first getInstance call, so the instance
     * is created lazily and exactly once.
     */
    private static class Holder {
        private static final HttpRequest INSTANCE = new HttpRequest();
    }

    public static HttpRequest getInstance() {
        return Holder.INSTANCE;
    }

    private HttpRequest() {

    }

    /**
     * Returns the singleton, which is the same object as this, so that calls can be chained.
     */
    public HttpRequest setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return Holder.INSTANCE;
    }


    public HttpRequest setOkHttpClient(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
        return Holder.INSTANCE;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.mRetrofit = retrofit;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public HttpRequest setDebug(Boolean debug) {
        this.debug = debug;
        return Holder.INSTANCE;
    }

    /**
     * Throws NullPointerException if setRetrofit has not yet been given a Retrofit.
     */
    public <T> T getApiService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    /**
     * Builds a new Retrofit on every call without storing it, so the result must be passed to
     * setRetrofit. Retrofit tries factories in the order added: Scalars converts String and
     * primitive bodies before FastJson sees them, and ObserveOnMainCallAdapterFactory is offered
     * each return type before the RxJava2 factory, which subscribes calls on the io scheduler.
     */
    public Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(mOkHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(ObserveOnMainCallAdapterFactory.createMainScheduler())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

        // debug is a Boolean, so setDebug must run first; unboxing a null here throws
        // NullPointerException.
        if (debug) {
            Interceptor loging = new HttpLoggingInterceptor(new InterceptorLogInfo()).setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loging);
        }

        //添加通用参数
        addCommonParam(builder);
        //添加域名切换回调备用拦截器
        builder.addInterceptor(new SwitchBackUpInterceptor());
        // Application interceptors run in the order they are added, so the logger sees each
        // request before the common query parameters are added.
        return builder.build();
    }

    /**
     * Every value is read once, here, when the client is built, so a later change such as a new
     * network mode shows up only in a new client. dev_uuid and deviceId both carry the getDeviceId
     * value.
     */
    private void addCommonParam(OkHttpClient.Builder builder) {
        //添加请求参数信息
        BasicParamsInterceptor.Builder paramsBuilder = new BasicParamsInterceptor.Builder();
        paramsBuilder.addQueryParam("appBranch", DalsaRiaLive.getInstance().getAppChannel())
                .addQueryParam("appKey", DalsaRiaLive.getInstance().getAppKey())
                .addQueryParam("appSecret", DalsaRiaLive.getInstance().getAppSecret())

                .addQueryParam("appName", DeviceInfoUtils.getAppName(DalsaRiaLive.getInstance().getContext()))
                .addQueryParam("brand", Build.BRAND)
                .addQueryParam("channel", BranchAreaManager.getOperatorAndAreaName())
                .addQueryParam("cpList", LiveAreaConstant.getSupportAreaCpList())
                .addQueryParam("debug", DalsaRiaLive.getInstance().isDebug() ? "1" : "0")
                .addQueryParam("dev_uuid", DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext()))
                .addQueryParam("deviceId", DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext()))
                .addQueryParam("model", DeviceInfoUtils.getProductModel())
                .addQueryParam("mac", ApplicationInfo.getInstance().getMacAddress())
                .addQueryParam("network", DeviceInfoUtils.getNetMode(DalsaRiaLive.getInstance().getContext()))
                .addQueryParam("packagename", ApplicationInfo.getInstance().getPackageName())
                .addQueryParam("", "1.0.8-live-outgoing")
                .addQueryParam("", Integer.toString(11))
                .addQueryParam("uuid", DBIdUtils.getDeviceId2(DalsaRiaLive.getInstance().getContext()))
                .addQueryParam("vname", ApplicationInfo.getInstance().getVersionName())
                .addQueryParam("vcode", ApplicationInfo.getInstance().getVersionCode());
        builder.addInterceptor(paramsBuilder.build());
    }

    /**
     * Sends OkHttp's log lines to java.util.logging at INFO through the class's static logger.
     */
    public static class InterceptorLogInfo implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LOG.log(Level.INFO, message);
        }
    }
}
