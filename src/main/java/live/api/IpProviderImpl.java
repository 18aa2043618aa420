/*
 * Keeps the device's public IP and province id in static fields shared by every instance, and
 * answers lookups from that cache. A successful UPM getIP reply, or updateIpCache, fills the cache
 * and stamps lastUpdateTime. needsRefresh treats the cache as valid for 24 hours and can start a
 * background forceUpdateIP once it is stale or close to expiry. getCachedProvinceId chooses
 * between the caller's id, a third-party id and the cached UPM id, and clearCache resets all of
 * it. Requests run asynchronously on the shared OkHttp client.
 */
package live.api;

import live.url.UrlConfig;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.IPBean;
import com.nornezo.iptv.interf.IPInterface;

import java.io.IOException;

import live.user.UserManager;
import live.util.ErrorHandler;
import live.util.SdkLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class IpProviderImpl extends IPInterface {
    // 最近一次请求ip成功的时间
    public static long lastUpdateTime;
    // 缓存的ipBean
    public static IPBean cachedIpBean;
    // 缓存的真实ProvinceId
    public static String cachedProvinceId;
    // 是否正在更新ip
    public static boolean isRefreshing;

    // 非UPM的省份id激活，优先于UPM获取的真实省份id
    public static boolean thirdProvinceActive;
    // 非UPM的省份id，有数据时根据thirdProvinceActive返回
    public static String thirdProvinceId;

    /**
     * 检查ip是否需要更新
     * 尝试后台更新
     */
    public final boolean needsRefresh(boolean needTryUpdateOnBack) {
        // 如果时间不为初始化0，并且ip不为空,并且未过期，不需要更新
        if (lastUpdateTime > 0 && cachedIpBean != null && cachedIpBean.params != null &&
                System.currentTimeMillis() - lastUpdateTime < 24 * 60 * 60 * 1000) {
            // 如果快要过期，需要更新ip，由needTryUpdateOnBack参数判断是否需要后台更新
            if (System.currentTimeMillis() - lastUpdateTime > 84600000L && needTryUpdateOnBack) {
                // 在过期前30分钟，此操作是在后台
                forceUpdateIP(null, true);
            }

            // A valid cache returns false even when a near-expiry refresh was just started, so
            // callers keep using the cached values in the meantime; for example a cache 23 h 40
            // min old (85,200,000 ms) is still valid but passes 84,600,000 and triggers the
            // refresh.
            return false;
        } else {
            if (needTryUpdateOnBack) {
                forceUpdateIP(null, true);
            }
            // True when nothing is cached, params are missing or 86,400,000 ms have passed. A
            // refresh starts only if needTryUpdateOnBack is set, and forceUpdateIP drops it when
            // one is already running.
            return true;
        }
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCache() {
        isRefreshing = false;
        thirdProvinceActive = false;

        // Zeroing lastUpdateTime and nulling cachedIpBean make the next needsRefresh report true.
        // A request still in flight can refill the cache afterwards when its reply arrives.
        lastUpdateTime = 0;
        cachedIpBean = null;
        cachedProvinceId = null;
        thirdProvinceId = null;
    }

    /**
     * upm直接获取ip,返回第三方传入的省份id（如果有打开开关且传入的省份id非空），否则返回upm产生的省份id
     */
    @Override
    public String getCachedProvinceId(String orgProvinceId) {
        // 省分id保护
        if (!FunctionConfig.PROVINCEID_PROTECTION) {
            // 关闭时不启用第三方传递的数据
            return orgProvinceId;
        }

        // 判断第三方省分id是否可用，如果用了updateThirdProvinceId
        if (thirdProvinceActive && !TextUtils.isEmpty(thirdProvinceId)) {
            // The third-party id wins only while thirdProvinceActive is set and the id is
            // non-empty; any successful UPM result clears that flag.
            return thirdProvinceId;
        }

        // try update in back
        boolean isRefresh = needsRefresh(true);
        // needsRefresh(true) may start a background refresh, but this call never waits for it.
        // With a valid cache and a non-empty cached id, that id is returned. Otherwise the
        // caller's own id comes back, as on first use before any reply has arrived.
        if (!isRefresh && !TextUtils.isEmpty(cachedProvinceId)) {
            return cachedProvinceId;
        }
        return orgProvinceId;
    }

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


        String url = UrlConfig.getUpmUrl()
                + "upm-ip/getIP?partnerCode=" + "GLOBEX" + "&tvId=" + UserManager.getInstance().getInfo("key_tvid");
        SdkLog.logEncrypted("ip 请求，url = ", url);

        Request request = LiveRequests.newRetryRequestBuilder().url(url).get().build();
        LiveRequests.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing the flag before any result handling lets failures and unparsable
                // replies alike be followed by a new background refresh.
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
                            // Success switches off the third-party override and restarts the
                            // 24-hour window by stamping lastUpdateTime before the callback is
                            // told.
                            thirdProvinceActive = false;

                            lastUpdateTime = System.currentTimeMillis();
                            cachedIpBean = data;
                            cachedProvinceId = data.getProvinceId();
                            if (isIp) {
                                ErrorHandler.getInstance().notifySuccess(queryCallback, data.params.getIp());
                            } else {
                                ErrorHandler.getInstance().notifySuccess(queryCallback, data.params.getProvinceId());
                            }
                        } else {
                            SdkLog.logEncrypted("获取ip失败，data = ", JSON.toJSONString(data));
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

    /**
     * 获取ip
     */
    @Override
    public String getIp() {
        if (cachedIpBean != null) {
            return cachedIpBean.getIp();
        }
        return "";
    }

    /**
     * 获取IP等信息
     */
    @Override
    public String getIpInfo() {
        // The default text is also returned if building the summary throws, since the exception is
        // only printed.
        String infoStr = "ipBean is null !";
        try {
            if (cachedIpBean != null) {
                infoStr = "ip=" + cachedIpBean.getIp() + ",provinceId=" + cachedIpBean.getProvinceId() + ",lastRequestTime=" + lastUpdateTime;
            } else {
                infoStr = "ipBean is null !";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoStr;
    }

    /**
     * 获取省份
     */
    @Override
    public String getProvinceId() {
        // Returns an empty string rather than null while nothing is cached, the same as getIp and
        // getRegion.
        if (cachedIpBean != null) {
            return cachedIpBean.getProvinceId();
        }
        return "";
    }

    /**
     * 获取公网ip或省份id，缓存有效时直接使用缓存
     */
    @Override
    public void getPublicIPorProvince(final WasuSDK.onQueryResult<String> queryCallback, final boolean isIp) {
        // 是否需要更新ip,不需要更新就使用存储的ip和省分id
        if (!needsRefresh(false)) {
            // needsRefresh(false) returned false, so cachedIpBean and its params are non-null here
            // and the answer comes straight from the cache; no background refresh is started, even
            // near expiry.
            SdkLog.logEncrypted("获取ip成功，isIp = " + isIp + "， 缓存data = ", JSON.toJSONString(cachedIpBean));
            if (isIp) {
                ErrorHandler.getInstance().notifySuccess(queryCallback, cachedIpBean.params.getIp());
            } else {
                ErrorHandler.getInstance().notifySuccess(queryCallback, cachedIpBean.params.getProvinceId());
            }
            return;
        }
        // 立即更新ip
        forceUpdateIP(queryCallback, isIp);
    }

    /**
     * 获取地区
     */
    @Override
    public String getRegion() {
        if (cachedIpBean != null) {
            return cachedIpBean.getRegion();
        }
        return "";
    }

    /**
     * 使用第三方传递的省分id
     */
    @Override
    public void setRedirectThird(boolean active) {
        // Only toggles the flag; getCachedProvinceId also needs a non-empty stored third-party id,
        // so activating with none stored keeps it on the UPM path.
        thirdProvinceActive = active;
    }

    /**
     * 更新IP缓存到内存中（不包含SP）
     */
    @Override
    public void updateIpCache(IPBean ipBean) {
        // A null bean is ignored; otherwise it is cached exactly like a successful UPM reply,
        // including dropping the third-party override and restarting the 24-hour window.
        if (ipBean == null) return;

        thirdProvinceActive = false;

        lastUpdateTime = System.currentTimeMillis();
        cachedIpBean = ipBean;
        cachedProvinceId = ipBean.getProvinceId();
    }

    @Override
    public void updateThirdProvinceId(String provinceId) {
        // Empty ids are ignored and leave both the stored id and the flag as they were.
        if (!TextUtils.isEmpty(provinceId)) {
            thirdProvinceId = provinceId;
            // 启用第三方更新的数据
            thirdProvinceActive = true;
        }
    }
}
