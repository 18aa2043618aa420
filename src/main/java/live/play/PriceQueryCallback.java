/*
 * Handles the result of the price query. It sorts the channel into three cases: not ordered (trial
 * preview), ordered with an expiry, or free. For each case it fills a PriceInfoBean with vip, mark
 * price and price. The result goes to a PriceCallback, either through onPlay with a preview flag
 * or through onError with a code. A query failure goes straight to the controller's notifyFailed
 * with an empty path.
 */
package live.play;

import android.text.TextUtils;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.interf.PInterface;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

import live.util.PreviewTimeTracker;
import live.util.SdkLog;

public class PriceQueryCallback implements WasuSDK.onQueryResult {

    public final PlayController controller;

    public PriceQueryCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onFailed(String retCode, String extraMsg) {
        controller.notifyFailed(retCode, "", "播放发起鉴权错误，retcode = " + retCode + " ,extraMsg = " + extraMsg);
    }

    @Override
    public void onSuccess(Object data) {
        // The result object must be a QueryPriceResult.DataBean, or the cast throws.
        QueryPriceResult.DataBean dataBean = (QueryPriceResult.DataBean) data;
        final PlayController ctrl = controller;
        // If the controller was stopped or its options or obmpResult were cleared while the query
        // was running, the result is logged and dropped.
        if (ctrl.urlOption != null && ctrl.obmpResult != null && !ctrl.stopped) {
            int liveModel = ctrl.liveModel;
            String channelId = ctrl.urlOption.getChannelId();
            ObmpResultBean obmpResultBean = ctrl.obmpResult;

            PriceInfoBean priceInfoBean = null;
            boolean isPreView = false;
            PInterface pInterface = new PriceCallback(this, dataBean);
            priceInfoBean = new PriceInfoBean();
            // Any isOrder value other than "1" counts as not ordered. Code 0206 is used for
            // errors, or 0205 when thirdEnquiry is 0.
            if (!"1".equals(dataBean.getIsOrder())) {
                priceInfoBean.vip = "0";
                priceInfoBean.markprice = "1";
                priceInfoBean.price = "1";
                String retCode = "0206";
                if (dataBean.thirdEnquiry == 0) {
                    retCode = "0205";
                }

                // The trial limit is converted from minutes to milliseconds. For example, 5
                // becomes 5 * 60 * 1000 = 300000.
                final long trailLimit = obmpResultBean.getIntTrialLimit() * 60 * 1000;
                long viewdTime = PreviewTimeTracker.getInstance().checkDayChange(channelId);
                SdkLog.logInfo("viewdTime = " + viewdTime + " , trialTime = " + trailLimit);

                // 收费资产
                if (!obmpResultBean.isSupportPreview()) {
                    SdkLog.logInfo("付费资产，不支持预览");
                    pInterface.onError(retCode, "", "付费资产，不支持预览，isOrder = " + dataBean.getIsOrder());
                    return;
                } else {
                    // 超过最大预览时长
                    if (viewdTime >= trailLimit) {
                        SdkLog.logInfo("付费资产，已经超过最大预览时长");
                        pInterface.onError(retCode, "", "付费资产，已经超过最大预览时长，isOrder = " + dataBean.getIsOrder());
                        return;
                    }
                    // 预览只支持直播
                    if (liveModel != 1) {
                        String model = "LiveModel=" + liveModel;
                        switch (liveModel) {
                            case 2:
                            case 3:
                                model = "时移";
                                break;
                            case 4:
                                model = "回放";
                                break;
                        }
                        SdkLog.logInfo("试看资产，不支持" + model);
                        pInterface.onError(retCode, "", "试看资产，不支持" + model);
                        return;
                    }
                    SdkLog.logInfo("付费资产，进行试看播放");
                }

                isPreView = true;
            } else if (!TextUtils.isEmpty(dataBean.getExpireTime()) && !"0".equals(dataBean.getExpireTime())) {
                priceInfoBean.vip = "1";
                priceInfoBean.markprice = "1";
                priceInfoBean.price = "0";
                SdkLog.logInfo("付费资产");
            } else {
                priceInfoBean.vip = "";
                priceInfoBean.markprice = "0";
                priceInfoBean.price = "0";
                SdkLog.logInfo("免费资产");
            }

            // An empty response URL fails with 0202 in all three cases, after the price info has
            // been built.
            if (TextUtils.isEmpty(dataBean.getRespUrl())) {
                SdkLog.logError("播放鉴权RespUrl 为空! isPreView =" + isPreView);
                pInterface.onError("0202", "", "播放发起鉴权错误，RespUrl url is empty ! isPreView=" + isPreView);
                return;
            }

            SdkLog.logInfo("鉴权完成，channelId = " + channelId + " , isOrder = " + dataBean.getIsOrder() + " expireTime = " + dataBean.getExpireTime() + " , isPreView = " + isPreView);
            pInterface.onPlay(isPreView, priceInfoBean);
        } else {
            SdkLog.logError("queryPrice 回调时 播放数据被清空，return");
        }
    }
}
