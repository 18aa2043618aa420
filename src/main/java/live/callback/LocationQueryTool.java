/*
 * Polls a location result by poll key until the server returns a final answer, six requests fail,
 * or the time budget runs out. query sends one request at once. It then posts a Handler runnable
 * that fires every 5 seconds and sends a new request only when none is in flight. The flags
 * finished and requesting are shared by the runnable and the result callback.
 */
package live.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.IPBean;
import com.nornezo.iptv.upm.bean.ResultQueryBean;
import live.api.LiveRequests;
import live.user.UserManager;
import live.util.SdkLog;

/**
 * 获取定位查询结果的工具
 */
public class LocationQueryTool {
    public boolean finished = false;
    public boolean requesting = false;
    public String pollKey;
    public int expireTime;// 轮询超时时间
    /**
     * Bound to the looper of the thread that creates this object, so the polling runnable runs on
     * that thread.
     */
    public Handler handler = new Handler();
    public int failCount;

    public LocationQueryTool(String pollKey, int expireTime) {
        this.pollKey = pollKey;
        this.expireTime = expireTime;
        // A zero or negative budget falls back to 60 seconds, which means twelve 5-second ticks.
        if (expireTime <= 0) {
            this.expireTime = 60;// 默认60s
        }
    }

    public void query(final WasuSDK.onQueryResult<ResultQueryBean> callback) {
        if (callback == null) return;

        if (TextUtils.isEmpty(pollKey)) {
            callback.onFailed(WErrdef.generalErrCode("0299", "0001"), "轮询参数有误");
            return;
        }
        // 重试计数
        failCount = 0;
        // PollKey查询回调
        final WasuSDK.onQueryResult resultCallback = new WasuSDK.onQueryResult() {
            @Override
            public void onFailed(String code, String msg) {
                requesting = false;
                // Failures are counted across the whole query. Only the sixth one ends polling and
                // reports; earlier ones just clear requesting so the next tick can poll again.
                failCount++;
                if (failCount > 5) {
                    finished = true;
                    callback.onFailed(code, "多次请求结果失败:" + msg);
                }
            }

            @Override
            public void onSuccess(Object data) {
                ResultQueryBean bean = (ResultQueryBean) data;
                if (finished) {
                    SdkLog.logInfo("QR轮询结束");
                    return;
                }
                // Codes 0 and 1002 end polling, and on a final result the IP cache is updated and
                // the user synced before the caller hears. Code 11 and any other code leave
                // polling running for the next tick.
                switch (bean.code) {
                    case 0:
                    case 1002:
                        finished = true;
                        if (bean.data == null) {
                            String msg = "UPM 返回的定位数据为空";
                            callback.onFailed("0202", msg);
                        } else {
                            IPBean ipBean = new IPBean(bean.getIp(), bean.getRegion(), bean.getProvinceId());
                            LiveRequests.getIpProvider().updateIpCache(ipBean);
                            UserManager.getInstance().syncUser();
                            callback.onSuccess(bean);
                        }
                        break;
                    case 11:
                        SdkLog.logEncrypted("LocationResultQueryTool ,暂无同步信息。", "bean.code = " + bean.code + " , expireTime = " + expireTime);
                        break;
                }

                requesting = false;
            }
        };

        // 首次轮询
        UpmClient.getInstance().pollLocation(pollKey, resultCallback);
        // The tick checks this flag so that a slow request is never sent twice at once.
        requesting = true;

        // 每5s 轮询一次
        if (expireTime > 5) {
            // With a budget of 5 seconds or less no runnable is posted, so only the first request
            // is sent and no timeout is ever reported.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 轮询结束，则取消轮询
                    if (finished) return;

                    // 超时
                    expireTime -= 5;
                    // Example with 60 seconds: the ticks at 5s through 55s leave 55 down to 5 and
                    // re-post. The twelfth tick, at 60s, leaves 0 and reports the timeout.
                    if (expireTime > 0) {
                        handler.postDelayed(this, 5000L);
                    } else {
                        finished = true;
                        callback.onFailed(WErrdef.generalErrCode("0299", "0002"), "绑定超时");
                        return;
                    }

                    // 轮询
                    if (!requesting) {
                        UpmClient.getInstance().pollLocation(pollKey, resultCallback);
                        requesting = true;
                    }
                }
            };

            handler.postDelayed(runnable, 5000);
        }
    }

}
