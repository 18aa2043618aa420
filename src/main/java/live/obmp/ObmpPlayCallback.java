/*
 * Handles the HTTP reply to an OBMP play-address request and turns it into an outcome on the
 * stored query result: success, a reported failure, or a fresh request. A 200 reply with data is
 * decrypted and checked for a usable formal or trial address. It is then given play parameters and
 * passed on. Any other reply either triggers a new request under the caller-supplied province or
 * is reported as a play-address error. The constructor keeps every request argument so that the
 * new request can repeat the same channel query.
 */
package live.obmp;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;

import java.io.IOException;

import live.api.LiveRequests;
import live.util.ErrorHandler;
import live.util.SdkLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 获取OBMP播放串的回调
 */
public final class ObmpPlayCallback implements Callback {
    public final WasuSDK.onQueryResult queryResult;
    public final String provinceId;
    /**
     * Compared with provinceId when the server returns an error; a differing pair of non-empty ids
     * triggers a new request under provinceId.
     */
    public final String cachedProvinceId;
    public final String channelId;
    public final String stbId;
    public final String thirdUserId;
    public final int playMode;
    public final Context context;

    public ObmpPlayCallback(WasuSDK.onQueryResult queryResult, Context context, int playMode, String thirdUserId,
                     String stbId, String cachedProvinceId, String provinceId, String channelId) {
        this.queryResult = queryResult;
        this.context = context;
        this.playMode = playMode;
        this.thirdUserId = thirdUserId;
        this.stbId = stbId;
        this.cachedProvinceId = cachedProvinceId;
        this.provinceId = provinceId;
        this.channelId = channelId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures, where no reply arrived at all, go to the shared network-error
        // handler along with the step name.
        ErrorHandler.getInstance().handleNetworkError(queryResult, "获取OBMP播放串", e, true);
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any exception raised below, such as malformed JSON or a null body, falls to the catch
        // and is reported as unparseable data with code 0102.
        try {
            // The body can be read only once, so it is kept in responseStr for both parsing and
            // logging.
            String responseStr = response.body().string();
            if (!TextUtils.isEmpty(responseStr)) {
                ObmpResultBean result = JSON.parseObject(responseStr, ObmpResultBean.class);
                // Success needs both code 200 and a non-empty data field; a 200 with empty data
                // goes to the retry-or-report branch like any error code.
                if (result.code == 200 && !TextUtils.isEmpty(result.data)) {
                    SdkLog.logEncrypted("OBMP请求结果：",responseStr);
                    // Decryption updates the bean's addresses in place; the next check treats an
                    // empty formal address together with an empty trial URL as both failing to
                    // decrypt.
                    result.decryptUrl(context);
                    if (TextUtils.isEmpty(result.getData())&&TextUtils.isEmpty(result.getTrialUrl())) {
                        //播放串解密失败了
                        if(result.getTrialLimit().equals("0")){
                            //上报错误，不支持试看
                            ErrorHandler.getInstance().reportFailure("OBMP请求",queryResult
                                    ,"0304",""+result.code,"obmp 正式地址无法解密，且不支持试看");
                        }else{
                            //上报错误，支持试看，但是试看地址无法解密
                            ErrorHandler.getInstance().reportFailure("OBMP请求",queryResult
                                    ,"0304",""+result.code,"obmp 地址均无法解密");
                        }
                        // Returning here keeps a reply with no playable address from ever reaching
                        // notifySuccess.
                        return;
                    }
                    // Play mode, third-party user id and box id are attached only once an address
                    // is known to be usable.
                    result.addPlayParam(playMode, thirdUserId, stbId);
                    ErrorHandler.getInstance().notifySuccess(queryResult, result);
                }else {
                    //请求错误，检查省分是否需要切换，切换后重新请求
                    if (!TextUtils.isEmpty(cachedProvinceId) &&
                            !cachedProvinceId.equals(provinceId) && !TextUtils.isEmpty(provinceId)) {
                        // Example: cachedProvinceId "A" with provinceId "B" leads to a new request
                        // under "B"; if either id is empty, or both are "A", the else branch
                        // reports the error instead.
                        SdkLog.logError("obmp 播放地址请求错误（带重试）:"+ WErrdef.getLogStr("0199",""+result.code,
                                result.getMessage()));
                        SdkLog.logError("getObmpInfo，省分id不一致！cachedId = " + cachedProvinceId +
                                " ,provinceId =" + provinceId);
                        SdkLog.logError("getObmpInfo 使用外部传入的省分id 重试");
                        LiveRequests.getIpProvider().updateThirdProvinceId(provinceId);//重试的时候，使用该省分
                        // The new request reuses the same queryResult, so the caller sees only the
                        // outcome of the repeated query.
                        LiveRequests.queryChannelProgram(context, channelId, provinceId, playMode, thirdUserId, stbId, queryResult);
                    } else {
                        String requestInfo = "channelId = " + channelId + ",provinceId=" + provinceId;
                        // Channel and province ids are appended to the server message so the
                        // report identifies the failing request.
                        ErrorHandler.getInstance().reportPlayUrlError("OBMP请求", result.code, result.getMessage() + "，请求信息：" + requestInfo, queryResult);
                    }
                }
            } else {
                //上报错误，返回数据为空
                ErrorHandler.getInstance().reportFailure("OBMP请求",queryResult
                        ,"0102","","服务器返回的OBMP播放数据为空");
            }
        } catch (Exception e) {
            //其他错误
            ErrorHandler.getInstance().reportFailure("OBMP请求",queryResult
                    ,"0102","","无法解析的OBMP播放数据");
            e.printStackTrace();
        }
    }
}
