/*
 * Second step of a price query: once the public IP arrives, it builds the signed enquiry URL from
 * the shared PriceQueryArgs, posts it with an empty form body on the shared OkHttp client, and
 * hands the reply to PriceResponseHandler. An IP lookup failure ends the query there and reports
 * the lookup's own error code.
 */
package live.callback;

import android.net.Uri;
import android.text.TextUtils;

import com.nornezo.iptv.WasuSDK;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import live.text.StringUtils2;
import live.user.UserManager;
import live.api.LiveRequests;
import live.url.UrlConfig;
import live.util.ErrorHandler;
import live.util.SdkLog;

public class PriceQueryListener implements WasuSDK.onQueryResult {

    public final PriceQueryArgs args;

    public PriceQueryListener(PriceQueryArgs a) {
        this.args = a;
    }

    @Override
    public void onFailed(String errCode, String errInfo) {
        SdkLog.logError("询价获取ip失败：" + errCode + errInfo);
        String failInfo = StringUtils2.concat("询价获取ip失败：", errInfo);
        ErrorHandler.getInstance().reportFailure("询价", args.callback, errCode, "", failInfo);
    }

    @Override
    public void onSuccess(Object resultIp) {
        String ip = (String) resultIp;
        Map<String, String> params = new HashMap<>();

        params.put("account", args.account);
        params.put("ip", ip);
        params.put("provinceId", args.cachedProvinceId);
        // The resource id is sent with a prefix: "123" becomes "CH123".
        params.put("resourceId", "CH" + args.resourceId);
        params.put("stbId", UserManager.getInstance().resolveTvid(args.stbId));
        params.put("timestamp", System.currentTimeMillis() + "");
        // signParams receives the map as it stands here, holding account, ip, provinceId,
        // resourceId, stbId and timestamp; tvId and the optional URLs are put afterwards, so
        // moving a put across this line changes what is signed.
        params.put("sign", LiveRequests.signParams(params, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER")));
        params.put("tvId", UserManager.getInstance().getInfo("key_tvid"));
        if (!TextUtils.isEmpty(args.reqUrl)) {
            params.put("reqUrl", args.reqUrl);
        }
        if (!TextUtils.isEmpty(args.reqFreeUrl)) {
            params.put("reqFreeUrl", args.reqFreeUrl);
        }
        String requrl = UrlConfig.getUpmUrl() + "upm-plan/live/enquiry";
        requrl = ErrorHandler.getInstance().buildUrl(Uri.parse(requrl), params);
        SdkLog.logEncrypted("queryPrice 请求， url = ", requrl);

        Request qrequest = LiveRequests.newRetryRequestBuilder().url(requrl).post(new FormBody.Builder().build()).build();// 提交
        LiveRequests.getHttpClient().newCall(qrequest).enqueue(new PriceResponseHandler(PriceQueryListener.this));
    }
}
