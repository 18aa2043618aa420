/*
 * Groups three independent OkHttp interceptors as static nested classes. One wraps a call with
 * timestamps, one copies the request's Cache-Control onto the response, and one sends a request to
 * another host chosen by its HostType header. They share no state, and each is registered on its
 * own with an OkHttpClient builder.
 */
package com.obsavio.live.retrofit;

import android.text.TextUtils;

import com.obsavio.live.config.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * 1 根据请求头中的模块名切换域名
 * 2 缓存
 */


public class OkHttpInterceptor {

    /**
     * 请求耗时相关拦截器
     */
    public static class CommonLogInterceptor implements Interceptor {
        private String logTag = "CommonLogInterceptor";

        public CommonLogInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            //这个chain里面包含了request和response，所以你要什么都可以从这里拿
            Request request = chain.request();
            long requestTime = System.currentTimeMillis();
            Response response = chain.proceed(request);
            long responseTime = System.currentTimeMillis();
            return response;
        }
    }

    /**
     * 公共的缓存拦截器
     */
    public static class CommonNetCache implements Interceptor {

        public CommonNetCache() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response originalResponse = chain.proceed(request);
            String cacheControl = request.cacheControl().toString();
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl).build();
        }
    }

    public static class BaseUrlManagerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            //获取原来的请求Url
            String oldUrl = request.url().toString();
            //从headers中获取定义的模块名
            String hostType = request.header("HostType");
            // A missing or empty HostType leaves the request untouched, and so does an
            // unrecognised value, through the default branch.
            if (!TextUtils.isEmpty(hostType)) {
                Request.Builder builder = request.newBuilder();
                switch (hostType) {
                    case "AAA":
                        // Swaps the host by length, not by matching: the first
                        // getBaseUrl().length() characters of the old URL are dropped and the
                        // target URL is put in front. The request must therefore have been built
                        // against that same base URL. With a 20-character base URL, everything
                        // from index 20 on (path and query) is kept after the AAA URL.
                        builder.url(Config.getEpgUriConfigManage().getAaaUrl() + oldUrl.substring(Config.getEpgUriConfigManage().getBaseUrl().length()));
                        break;
                    case "StartUp":
                        builder.url(Config.getEpgUriConfigManage().getStartUpUrl() + oldUrl.substring(Config.getEpgUriConfigManage().getBaseUrl().length()));
                        break;
                    case "MediaAssets":
                        builder.url(Config.getEpgUriConfigManage().getMediaAssetsUrl() + oldUrl.substring(Config.getEpgUriConfigManage().getBaseUrl().length()));
                        break;
                    case "Channel":
                        builder.url(Config.getEpgUriConfigManage().getChannelUrl() + oldUrl.substring(Config.getEpgUriConfigManage().getBaseUrl().length()));
                        break;
                    default:
                        return chain.proceed(chain.request());
                }
                return chain.proceed(builder.build());
            }
            return chain.proceed(chain.request());
        }
    }

}
