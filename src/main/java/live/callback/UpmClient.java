/*
 * Singleton client for the user-plan server: login, logout, price enquiry, entitlement expiry,
 * location QR, location polling and payment QR. Calls check their arguments and report bad ones
 * through ErrorHandler as 0299/0001. Where needed they then obtain the public IP or a silent-login
 * user key, build the request and enqueue it on the shared OkHttp client. Query-string calls sign
 * their parameter map and post an empty form; the other calls post JSON, and the location
 * endpoints carry an HMAC signature in x-sign. A rejected call whose cached province id differs
 * from the caller's is repeated after handleUpmError switches province.
 */
package live.callback;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.upm.bean.PayQRResultBean;
import com.nornezo.iptv.upm.bean.QRResultBean;
import com.nornezo.iptv.upm.bean.QueryPriceResult;
import com.nornezo.iptv.upm.bean.ResultQueryBean;
import com.nornezo.iptv.upm.bean.UserExpiresResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import live.text.StringUtils2;
import live.api.LiveRequests;
import live.user.UserManager;
import live.url.UrlConfig;
import live.util.ErrorHandler;
import live.util.SdkLog;

public class UpmClient extends EmptyDataListener {
    /**
     * Created on the first getInstance call; because getInstance is static synchronized,
     * concurrent first calls still produce a single instance.
     */
    public static UpmClient instance;

    public static synchronized UpmClient getInstance() {
        if (instance == null) {
            instance = new UpmClient();
        }
        return instance;
    }

    /**
     * Checks accountId before the resolved tv id and reports only the first that is empty. The IP
     * lookup must finish before anything is sent because the ip is a request parameter; login
     * replies reach callback through LoginCallback.
     */
    public void login(String accountId, String tvId, String provinceIdThird, final WasuSDK.onQueryResult<String> callback){
        if (TextUtils.isEmpty(accountId)) {
            ErrorHandler.getInstance().reportFailure("登录",callback, "0299", "0001", "登录失败，accountId is empty ");
            return;
        } else if (TextUtils.isEmpty(UserManager.getInstance().resolveTvid(tvId))) {
            ErrorHandler.getInstance().reportFailure("登录",callback, "0299", "0001", "登录失败，stbId is empty and can not be tvid");
            return;
        }

        LiveRequests.getIpProvider().getPublicIPorProvince(new WasuSDK.onQueryResult() {
            @Override
            public void onSuccess(Object resultIP) {
                String ip = (String) resultIP;
                // Derived inside the IP callback from the caller's province id; this same value is
                // sent and also handed to LoginCallback.
                String cachedProvinceId = LiveRequests.getIpProvider().getCachedProvinceId(provinceIdThird);
                Map<String, String> params = new HashMap<>();
                params.put("account", accountId);
                params.put("provinceId", cachedProvinceId);
                params.put("timestamp", System.currentTimeMillis() + "");
                params.put("stbId", UserManager.getInstance().resolveTvid(tvId));
                // signParams sees only account, provinceId, timestamp and stbId; tvId, mac, apkV
                // and ip are put after it, so moving any put across this line changes the signed
                // input.
                params.put("sign", LiveRequests.signParams(params, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER")));
                params.put("tvId", UserManager.getInstance().getInfo("key_tvid"));
                params.put("mac", UserManager.getInstance().getInfo("key_mac"));
                params.put("apkV", LiveRequests.getAppVersionName());
                params.put("ip", ip);
                String requrl = UrlConfig.getUpmUrl() + "upm-user/live/login";
                // All parameters travel in the query string; the POST body is an empty form.
                requrl = ErrorHandler.getInstance().buildUrl(Uri.parse(requrl), params);
                SdkLog.logEncrypted("slientLogin 请求， url = ", requrl);
                okhttp3.Request request = LiveRequests.newRetryRequestBuilder().url(requrl).post(new FormBody.Builder().build()).build();// 提交

                // The province id actually sent is passed along with the call's arguments.
                LiveRequests.getHttpClient().newCall(request).enqueue(new LoginCallback(
                        new LoginContext(UpmClient.this, accountId, tvId, provinceIdThird, callback), cachedProvinceId));
            }

            @Override
            public void onFailed(String errCode, String errInfo) {
                SdkLog.logError("登录ip获取失败：" + errCode + errInfo);
                String failInfo = StringUtils2.concat("登录ip获取失败：", errInfo);
                // An IP failure ends the login; the lookup's errCode is passed on unchanged.
                ErrorHandler.getInstance().reportFailure("登录",callback, errCode, "", failInfo);
            }
        }, true);
    }


    /**
     * Decides whether a rejected call should be repeated with the caller's province id. It returns
     * true, after storing provinceIdThird with updateThirdProvinceId, only when both ids are
     * non-empty and differ. Cached "A" with caller "B" gives true, while "A" with "A", or an empty
     * id on either side, gives false, and the caller then reports the server error instead. code
     * and message are only logged, so any error code triggers the retry once the ids differ.
     */
    public final boolean handleUpmError(String op, String tag, String cachedProvinceId, String provinceIdThird, int code, String message) {
        if (!TextUtils.isEmpty(cachedProvinceId)
                && !TextUtils.isEmpty(provinceIdThird)
                && !cachedProvinceId.equals(provinceIdThird)) {
            SdkLog.logError(tag + "，priviceIdHelp, dealUPMError, " + op + "失败, code = " + code + " ,msg = " + message);
            SdkLog.logError(tag + "，省分id不一致！cachedId = " + cachedProvinceId + " ,provinceId =" + provinceIdThird);
            SdkLog.logError(tag + "，使用外部传入的省分id 重试");
            //取传进来的provinceIdThird
            LiveRequests.getIpProvider().updateThirdProvinceId(provinceIdThird);
            return true;
        }
        return false;
    }

    /**
     * Checks resourceId before callback, so an empty resourceId is reported even to a null
     * callback, while a null callback with a valid resourceId only logs. The chain is silent
     * login, then IP lookup through PriceQueryListener, then the enquiry read by
     * PriceResponseHandler, which may call back in here to retry.
     */
    public void queryPrice(final String mResourceId, String mAccountId, String mStbId, String mProvinceId, String reqUrl, String reqFreeUrl, final WasuSDK.onQueryResult<QueryPriceResult.DataBean> callback){
        if (TextUtils.isEmpty(mResourceId)) {
            ErrorHandler.getInstance().reportFailure("询价",callback, "0299", "0001", "询价失败，resourceId is empty");
            return;
        } else if (callback == null) {
            SdkLog.logError("询价result == null, just return");
            return;
        }

        final String provinceIdThird = mProvinceId;
        // Computed once per attempt and carried in PriceQueryArgs, so the login, the enquiry
        // parameter and the handler's mismatch check all use the same value.
        final String cachedProvinceId = LiveRequests.getIpProvider().getCachedProvinceId(provinceIdThird);

        UserManager.getInstance().silentLogin(mAccountId, UserManager.getInstance().resolveTvid(mStbId), cachedProvinceId, new WasuSDK.onQueryResult() {
            @Override
            public void onSuccess(Object userKeyResult) {
                String userKey = (String) userKeyResult;

                // Login must succeed before the IP lookup starts; each attempt builds a fresh
                // PriceQueryArgs.
                LiveRequests.getIpProvider().getPublicIPorProvince(new PriceQueryListener(new PriceQueryArgs(UpmClient.this, mResourceId, mAccountId, mStbId, provinceIdThird, cachedProvinceId, callback, reqUrl, reqFreeUrl)), true);
            }

            @Override
            public void onFailed(String errCode, String errInfo) {
                SdkLog.logError("询价用户登录失败：" + errCode + errInfo);
                String failInfo = StringUtils2.concat("询价用户登录失败：", errInfo);
                // A login failure ends the query with the login's own error code.
                ErrorHandler.getInstance().reportFailure("询价",callback, errCode, "", failInfo);
            }
        });
    }

    /**
     * Entitlement query sent directly, with no silent login or IP lookup. A null callback only
     * logs; otherwise each required argument is checked before anything is sent.
     */
    public void queryUserExpires(final String thirdUserId, String packageId, String tvId, String provincePfox,
                                            final WasuSDK.onQueryResult<String> callback) {
        if (callback == null) {
            SdkLog.logError("权益时间result == null, just return");
            return;
        } else {
            String missing = null;
            // Only the first empty argument is reported, checked in the order thirdUserId,
            // packageId, resolved tv id, province; with packageId and provincePfox both empty, the
            // message names packageId.
            if (TextUtils.isEmpty(thirdUserId)) {
                missing = "thirdUserId";
            } else if (TextUtils.isEmpty(packageId)) {
                missing = "packageId";
            } else if (TextUtils.isEmpty(UserManager.getInstance().resolveTvid(tvId))) {
                missing = "stbId";
            } else if (TextUtils.isEmpty(provincePfox)) {
                missing = "provinceId";
            }
            if (!TextUtils.isEmpty(missing)) {
                SdkLog.logError("调用用户权益接口，但是" + missing + " 为空");
                ErrorHandler.getInstance().reportFailure("权益",callback, "0299", "0001", "用户权益接口参数有误！, " + missing + " is empty");
                return;
            }
        }

        // The cached id, not provincePfox, is sent; the mismatch check on the reply compares the
        // two.
        final  String cachedProvinceId = LiveRequests.getIpProvider().getCachedProvinceId(provincePfox);
        Map<String, String> params = new HashMap<>();
        params.put("account", thirdUserId);
        params.put("accountType", "1");
        params.put("packageId", packageId);
        params.put("stbId", UserManager.getInstance().resolveTvid(tvId));
        params.put("provinceId", cachedProvinceId);
        params.put("timestamp", System.currentTimeMillis() + "");
        // Every parameter this request sends is already in the map when signParams runs.
        params.put("sign", LiveRequests.signParams(params, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER")));

        String requrl = UrlConfig.getUpmUrl() + "upm-plan/live/getUserExpires";
        requrl = ErrorHandler.getInstance().buildUrl(Uri.parse(requrl), params);
        SdkLog.logEncrypted("getUserExpires 请求， url = ", requrl);

        Request request = LiveRequests.newRetryRequestBuilder().url(requrl).post(new FormBody.Builder().build()).build();// 提交

        LiveRequests.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors go straight to handleNetworkFailure; no province retry applies
                // to them.
                ErrorHandler.getInstance().handleNetworkFailure(callback,"查询权益", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = "";
                try {
                    content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        SdkLog.logInfo("UserExpires：" + content);
                        UserExpiresResult userExpiresResult = JSON.parseObject(content, UserExpiresResult.class);

                        if (userExpiresResult != null) {
                            int code = userExpiresResult.code;
                            // Only the code decides success; the expire time is forwarded as the
                            // bean returns it, without further checks.
                            if (code == 0) {
                                ErrorHandler.getInstance().notifySuccess(callback, userExpiresResult.getExpireTime());
                            } else {
                                if (handleUpmError("查询权益", "logout", cachedProvinceId,provincePfox, code, userExpiresResult.getMessage())) {
                                    // Retries with the caller's provincePfox, so the cached id is
                                    // derived again after handleUpmError stored the new one.
                                    queryUserExpires(thirdUserId, packageId, tvId, provincePfox, callback);
                                } else {
                                    SdkLog.logError("查询权益，getUserExpires.code = " + userExpiresResult.code);
                                    ErrorHandler.getInstance().dealUpmError("查询权益", userExpiresResult.code, userExpiresResult.getMessage(), callback);
                                }
                            }
                            // Skips the empty-data report below; that report is reached only when
                            // parsing did not give a non-null result.
                            return;
                        }
                    }
                    ErrorHandler.getInstance().reportFailure("查询权益",callback, "0202", "", "服务器返回的查询权益数据为空");
                } catch (Exception e) {
                    ErrorHandler.getInstance().reportFailure("查询权益",callback, "0202", "", StringUtils2.concat("无法解析的查询权益数据, content=",content));
                    e.printStackTrace();
                }
            }
        });
    }

     public void logout(String mThirdUserId, String tvId, String provinceIdThird, final WasuSDK.onQueryResult<String> callback){
         // Runs before any check, so preferences are cleared even when the arguments are rejected
         // or the IP lookup or request later fails.
         LiveRequests.clearPreferences();
         if (TextUtils.isEmpty(mThirdUserId)) {
             SdkLog.logError("调用登出接口，但是thirdUserId 为空");
             ErrorHandler.getInstance().reportFailure("登出",callback, "0299", "0001", "登出接口参数有误！, thirdUserId is empty");
             return;
         } else if (TextUtils.isEmpty(UserManager.getInstance().resolveTvid(tvId))) {
             SdkLog.logError("调用登出接口，stbId 为空");
             ErrorHandler.getInstance().reportFailure("登出",callback, "0299", "0001", "登出接口参数有误！, stbId is empty and can not be tvid");
             return;
         }

         // The IP is needed as a parameter, so the logout request is built only after this lookup
         // succeeds.
         LiveRequests.getIpProvider().getPublicIPorProvince(new WasuSDK.onQueryResult() {
             @Override
             public void onSuccess(Object resultIP) {
                 String ip = (String) resultIP;
                 String cachedProvinceId = LiveRequests.getIpProvider().getCachedProvinceId(provinceIdThird);

                 Map<String, String> params = new HashMap<>();
                 params.put("account", mThirdUserId);
                 params.put("provinceId", cachedProvinceId);
                 params.put("timestamp", System.currentTimeMillis() + "");
                 params.put("stbId", UserManager.getInstance().resolveTvid(tvId));
                 // signParams sees account, provinceId, timestamp and stbId; tvId and ip are put
                 // afterwards.
                 params.put("sign", LiveRequests.signParams(params, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER")));
                 params.put("tvId", UserManager.getInstance().getInfo("key_tvid"));
                 params.put("ip", ip);

                 String requrl = UrlConfig.getUpmUrl() + "upm-user/live/logout";
                 requrl = ErrorHandler.getInstance().buildUrl(Uri.parse(requrl), params);
                 SdkLog.logEncrypted("logout 请求， url = ", requrl);

                 Request request = LiveRequests.newRetryRequestBuilder().url(requrl).post(new FormBody.Builder().build()).build();// 提交

                 // The province id that was sent is passed along with the call's arguments.
                 LiveRequests.getHttpClient().newCall(request).enqueue(new LogoutCallback(
                         new LogoutRequest(UpmClient.this, mThirdUserId, tvId, provinceIdThird, callback), cachedProvinceId));
             }

             @Override
             public void onFailed(String errCode, String errInfo) {
                 SdkLog.logError("登出接口获取IP错误：" + errCode + errInfo);
                 String failInfo = StringUtils2.concat("登出接口获取IP错误：", errInfo);
                 // An IP failure reports the lookup's errCode, after preferences were already
                 // cleared.
                 ErrorHandler.getInstance().reportFailure("登出",callback, errCode, "", failInfo);
             }
         }, true);

     }

    /**
     * Requests a location QR. The JSON body is signed with HMAC-SHA256, and the signature is sent
     * in the x-sign header. accountId takes thirdUserId, and stbId takes resolveTvid(stbId).
     */
    public void getLocationQr(String thirdUserId, String stbId, final WasuSDK.onQueryResult<QRResultBean> result) {
        // A null result only logs and sends nothing; thirdUserId and stbId are not checked here.
        if(result == null) {
            SdkLog.logError("询价result == null, just return");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountId", thirdUserId);
        jsonObject.put("tvId", UserManager.getInstance().getInfo("key_tvid"));
        jsonObject.put("stbId", UserManager.getInstance().resolveTvid(stbId));
        jsonObject.put("partnerCode", "DALSARIA");
        // The body is serialized once, and this one string is both signed and sent, so the x-sign
        // value matches the exact body text; serializing again could produce different text.
        String content = jsonObject.toJSONString();

        String sign = LiveRequests.signHmacSha256(content, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER"));

        // Sent as JSON with a UTF-8 charset rather than as form fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), content);

        String requrl = UrlConfig.getUpmUrl() + "upm-ip/aid/getLocationQR";
        Request request = LiveRequests.newRetryRequestBuilder().url(requrl).addHeader("x-sign", sign).post(requestBody).build();

        LiveRequests.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorHandler.getInstance().handleNetworkFailure(result, "定位二维码", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = "";
                try {
                    content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        QRResultBean qrResultBean = JSON.parseObject(content, QRResultBean.class);
                        if (qrResultBean != null) {
                            // Success needs code 0 and a non-empty QR url; a zero code with an
                            // empty url is handled as an error.
                            if(qrResultBean.code == 0 && !TextUtils.isEmpty(qrResultBean.getqrUrl())) {
                                SdkLog.logEncrypted("定位二维码获取成功：", JSON.toJSONString(qrResultBean));

                                ErrorHandler.getInstance().notifySuccess(result, qrResultBean);
                            } else {
                                SdkLog.logEncrypted("定位二维码获取失败，content = ", content);

                                // When the server gives no message, the message is set to
                                // getMessage() plus a suffix before dealUpmError reads it.
                                if(TextUtils.isEmpty(qrResultBean.message)) {
                                    qrResultBean.message = qrResultBean.getMessage() + "定位二维码为空！";
                                }

                                ErrorHandler.getInstance().dealUpmError("定位二维码", qrResultBean.code, qrResultBean.getMessage(), result);
                            }
                        } else {
                            // fastjson returned null for a non-empty body.
                            SdkLog.logEncrypted("服务器返回的定位二维码数据解析为null", content);
                            ErrorHandler.getInstance().reportFailure("定位二维码",result, "0202", "", "服务器返回的定位二维码数据解析为null");

                        }
                    } else {
                        ErrorHandler.getInstance().reportFailure("定位二维码",result, "0202", "", "服务器返回的QR数据为空");
                    }
                } catch (Exception e) {
                    // Covers parse errors and exceptions from the callbacks alike, and logs the
                    // raw content in the report.
                    ErrorHandler.getInstance().reportFailure("定位二维码",result, "0202", "", StringUtils2.concat("无法解析的QR数据, content=", content));

                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * A null result only logs; an empty account is rejected because guests may not order. After a
     * silent login it posts a JSON order with the returned user key; this call has no x-sign
     * header and uses a different base url from the location calls.
     */
    public void getPayQr(String mAccountId, String mTvId, String provinceIdThird, String planId, String planName, String price, String spOrderId, final WasuSDK.onQueryResult<PayQRResultBean> result) {
        if(result == null) {
            SdkLog.logError("支付result == null, just return");
            return;
        } else if(TextUtils.isEmpty(mAccountId)) {
            ErrorHandler.getInstance().reportFailure("支付二维码",result,"0299", "0001", "获取支付二维码有误，不允许游客订购");
            return;
        }

        // The cached id is used both for the login and in the order body; the caller's
        // provinceIdThird travels unchanged into PayQrRequest.
        String provinceId = LiveRequests.getIpProvider().getCachedProvinceId(provinceIdThird);
        UserManager.getInstance().silentLogin(mAccountId, UserManager.getInstance().resolveTvid(mTvId), provinceId, new WasuSDK.onQueryResult() {
            @Override
            public void onSuccess(Object loginResult) {
                String userKey = (String) loginResult;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("app", "DALSARIA");
                jsonObject.put("planId", planId);
                jsonObject.put("planName", planName);
                jsonObject.put("price", price);
                jsonObject.put("provinceId", provinceId);
                // A null or empty spOrderId is sent as an empty string, so the key is always
                // present in the body.
                if (!TextUtils.isEmpty(spOrderId)) {
                    jsonObject.put("spOrderId", spOrderId);
                }else{
                    jsonObject.put("spOrderId", "");
                }
                jsonObject.put("stbId", UserManager.getInstance().resolveTvid(mTvId));
                jsonObject.put("tvId", UserManager.getInstance().getInfo("key_tvid"));
                // The user key comes from the silent login, so the request can only be built
                // inside this callback.
                jsonObject.put("userKey", userKey);
                String content = jsonObject.toJSONString();
                RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), content);

                Request request = LiveRequests.newRetryRequestBuilder().url(UrlConfig.getZwugsUrl()+"/vipBiz/getQr").post(requestBody).build();
                // PayQrCallback handles the response.
                LiveRequests.getHttpClient().newCall(request).enqueue(new PayQrCallback(new PayQrRequest(UpmClient.this,
                        provinceId, mAccountId, mTvId, provinceIdThird, planId, planName, price, spOrderId, result)));
            }

            @Override
            public void onFailed(String errCode, String errInfo) {
                SdkLog.logError("二维码用户登录失败："+ errCode + errInfo);
                String failInfo = StringUtils2.concat("二维码用户登录失败：", errInfo);
                // A login failure reports the login's own error code; no QR request is sent.
                ErrorHandler.getInstance().reportFailure("支付二维码",result, errCode, "", failInfo);
            }
        });
    }

    /**
     * @param reqUid  为定位返回的唯一标识
     */

    public void pollLocation(String reqUid, final WasuSDK.onQueryResult<ResultQueryBean> result) {
        // A null result only logs and sends nothing.
        if(result == null) {
            SdkLog.logError("询价result == null, just return");
            return;
        }

        // An empty reqUid is reported rather than silently ignored, unlike a null result.
        if(TextUtils.isEmpty(reqUid)) {
            ErrorHandler.getInstance().reportFailure("定位轮询",result, "0299", "0001", "无效的定位请求唯一标识");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("quid", reqUid);
        jsonObject.put("partnerCode", "DALSARIA");
        String content = jsonObject.toJSONString();

        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        // Signed over the same content string that forms the body, so building the body first does
        // not affect the signature.
        String sign = LiveRequests.signHmacSha256(content, LiveRequests.takeEvenCharsReversed("SIGN_KEY_PLACEHOLDER"));

        Request request = LiveRequests.newRetryRequestBuilder().url(UrlConfig.getUpmUrl()+"upm-ip/aid/queryUidLocation").addHeader("x-sign", sign).post(requestBody).build();// 提交

        LiveRequests.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               // Transport errors are passed on; this method does not poll again by itself.
               ErrorHandler.getInstance().handleNetworkFailure(result, "轮询定位", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = "";
                try {
                    content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        ResultQueryBean queryOrderResult = JSON.parseObject(content, ResultQueryBean.class);
                        if (queryOrderResult != null) {
                            // Any non-null parse counts as success whatever its code, so the
                            // caller must read the bean's own status.
                            ErrorHandler.getInstance().notifySuccess(result, queryOrderResult);
                            return;
                        }
                    }
                    // This path reports 0102, where the other calls use 0202 for empty or
                    // unparsable replies.
                    ErrorHandler.getInstance().reportFailure("定位轮询",  result, "0102", "", "服务器返回的轮询订单数据为空");
                } catch (Exception e) {
                    ErrorHandler.getInstance().reportFailure("定位轮询",  result, "0102", "", StringUtils2.concat("无法解析的轮询订单数据, content=", content));
                    e.printStackTrace();
                }
            }
        });

    }
}
