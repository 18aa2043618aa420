/*
 * Looks up the public IP and province id through the getHsIp endpoint, using the SDK's InitConfig
 * for the adcode, aid and vip flags and UserManager for the tvId. Cache checks, getters and
 * third-party province handling are inherited from IpProviderImpl. needsRefresh and
 * getPublicIPorProvince still reach this request, because they call the overridden forceUpdateIP.
 * A successful reply lands in the same static cache fields the parent class reads. The shared
 * isRefreshing flag stops background refreshes from overlapping but lets explicit queries through.
 */
package live.api;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.IPBean;
import com.nornezo.iptv.bean.InitConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import live.user.UserManager;
import live.url.UrlConfig;
import live.util.ErrorHandler;
import live.util.SdkLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class InitConfigIpProvider extends IpProviderImpl {

    /**
     * 更新ip provinceId
     */
    @Override
    public void forceUpdateIP(final WasuSDK.onQueryResult<String> queryCallback, final boolean isIp) {
        if (queryCallback == null) {
            if (isRefreshing) {
                // 非主动查询，不允许重合
                SdkLog.logInfo("省分id正在刷新中，return");
                return;
            }
            SdkLog.logInfo("开始后台刷新省分id");
        }
        // queryCallback 不为空，则主动查询，忽略正在刷新中的标记情况，继续更新，也要改变刷新状态
        isRefreshing = true;

        // Without an InitConfig no request can be built, so the call fails with 0299 and clears
        // the isRefreshing flag set just above; if the flag stayed set, every later background
        // refresh would return early.
        InitConfig initConfig = WasuLiveSDK.getInstance().getInitConfig();
        if (initConfig == null) {
            if (queryCallback != null) {
                queryCallback.onFailed("0299", "IP辅助参数为空！");
            }
            SdkLog.logError("IP辅助参数为空！");
            isRefreshing = false;
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("adcode", initConfig.getAdcode());
        // Booleans go out as "1" or "0"; for example aid true and vip false give aid=1 and vip=0.
        params.put("aid", initConfig.isAid() ? "1" : "0");
        params.put("vip", initConfig.isVip() ? "1" : "0");
        params.put("tvId", UserManager.getInstance().getInfo("key_tvid"));


        String url = UrlConfig.getUpmUrl() + "upm-ip/getHsIp";
        Uri uri = Uri.parse(url);
        url = ErrorHandler.getInstance().buildUrl(uri, params);

        SdkLog.logEncrypted("acme ip 请求，url = ", url);

        Request request = LiveRequests.newRetryRequestBuilder().url(url).get().build();
        LiveRequests.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // isRefreshing is cleared first in both callbacks, so the next background refresh
                // can start however this one ends, including on parse errors.
                isRefreshing = false;
                ErrorHandler.getInstance().handleNetworkFailure(queryCallback, "获取IP", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isRefreshing = false;
                try {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        SdkLog.logEncrypted("ip content = ", res);

                        IPBean data = JSON.parseObject(res, IPBean.class);
                        if (data.code == 0 && data.params != null) {
                            SdkLog.logEncrypted("获取ip成功，isIp = " + isIp + ", data = ", JSON.toJSONString(data));
                            // A fresh server result switches off any third-party province id set
                            // through updateThirdProvinceId until it is activated again.
                            thirdProvinceActive = false;

                            // The cache is written before the isSuccess check below, so even a
                            // reply that asks for relocation replaces the cached bean and province
                            // id and restarts the 24-hour validity window.
                            lastUpdateTime = System.currentTimeMillis();
                            cachedIpBean = data;
                            cachedProvinceId = data.getProvinceId();

                            data.tryUpdateRegion();
                            if (data.isSuccess()) {
                                if (isIp) {
                                    ErrorHandler.getInstance().notifySuccess(queryCallback, data.params.getIp());
                                } else {
                                    ErrorHandler.getInstance().notifySuccess(queryCallback, data.params.getProvinceId());
                                }
                            } else {
                                // 需要重新定位
                                ErrorHandler.getInstance().reportFailure("获取ip", queryCallback, "0212", "", "需要重新定位");
                            }
                        } else {
                            SdkLog.logEncrypted("获取ip失败，data = ", JSON.toJSONString(data));
                            // A non-zero code or missing params leaves the cache untouched and
                            // passes the server's code and description to dealUpmError.
                            ErrorHandler.getInstance().dealUpmError("获取ip", data.code, data.getDesc(), queryCallback);
                        }
                    } else {
                        ErrorHandler.getInstance().reportFailure("获取ip", queryCallback, "0202", "", "服务器返回的IP数据为空");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorHandler.getInstance().reportFailure("获取ip", queryCallback, "0202", "", "无法解析的IP数据");
                }
            }
        });
    }
}
