/*
 * Resolves one level of HTTP redirect for a play URL and hands the resulting address to a callback
 * on the given handler's thread. run stores the URL in the shared LiveRequests.redirectUrl and
 * requests it with a client that does not follow redirects. On a 301 or 302 reply, that field is
 * replaced with the Location header before being posted. Any other status delivers the original
 * URL unchanged.
 */
package live.obmp;

import android.os.Handler;

import com.nornezo.iptv.WasuSDK;

import java.io.IOException;

import live.api.LiveRequests;
import live.util.ErrorHandler;
import live.util.SdkLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 302重定向
 */
public final class RedirectChecker implements Runnable {
    public final String url;
    public final boolean trial;
    public final WasuSDK.onQueryResult callback;
    public final Handler handler;

    public RedirectChecker(String url, boolean trial, WasuSDK.onQueryResult callback, Handler handler) {
        this.url = url;
        this.trial = trial;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The posted callback reads this shared static field when it runs, not a local copy of
        // url.
        LiveRequests.redirectUrl = url;
        SdkLog.logEncrypted("do 302 checking: ", LiveRequests.redirectUrl);
        Request.Builder builder = LiveRequests.newRetryRequestBuilder();
        if (WasuSDK.isTestModel) {
            if (trial) {
                SdkLog.logInfo("add test HOST:试看HOST");
                builder.addHeader("HOST", "live-trial.example");
            } else {
                SdkLog.logInfo("add test HOST:非试看HOST");
                builder.addHeader("HOST", "live-main.example");
            }
        }
        Request request = builder.url(LiveRequests.redirectUrl).get().build();
        // The no-redirect client is built on first use and stored on LiveRequests for later checks
        // to reuse.
        if (LiveRequests.noRedirectClient == null) {
            //不自动跟随重定向的client，用于读取Location
            OkHttpClient.Builder noRedirectBuilder;
            noRedirectBuilder = LiveRequests.createHttpClientBuilder();
            noRedirectBuilder.followRedirects(false);
            LiveRequests.noRedirectClient = noRedirectBuilder.build();
        }
        LiveRequests.noRedirectClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call,IOException e) {
                ErrorHandler.getInstance().handleNetworkFailure(callback,"process302",e);
            }

            @Override
            public void onResponse(Call call,Response response) throws IOException {
                int code = response.code();
                if (code == 301 || code == 302) {
                    // If the reply carries no Location header, get returns null and null is what
                    // gets delivered.
                    LiveRequests.redirectUrl = response.headers().get("Location");
                }
                // The body is never read, so the response is closed here to release its
                // connection.
                response.close();
                // OkHttp runs this callback on its own worker thread; posting moves onSuccess onto
                // the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(LiveRequests.redirectUrl);
                    }
                });
            }
        });
    }
}
