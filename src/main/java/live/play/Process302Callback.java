/*
 * Gets the outcome of the redirect check. A failure is forwarded to notifyFailed. On success, the
 * call goes through only if the controller still has price data and options and is not stopped. It
 * then passes the resolved URL to the controller's query listener with trial data and priceInfo.
 */
package live.play;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;
import com.nornezo.iptv.player.Iinterface.IPlayUrlQueryInterface;

import live.util.SdkLog;

public class Process302Callback implements WasuSDK.onQueryResult {
    public final PlayController controller;

    public Process302Callback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onFailed(String code, String msg) {
        controller.notifyFailed(code, "", msg);
    }

    @Override
    public void onSuccess(Object data) {
        String url = (String) data;
        final PlayController ctrl = controller;
        if (ctrl.priceData != null && ctrl.urlOption != null && !ctrl.stopped) {
            SdkLog.logEncrypted("302 check result: ", url);
            final PlayController ctrl2 = controller;

            final IPlayUrlQueryInterface listener = ctrl2.queryListener;
            if (listener != null) {
                // The preview flag is the controller's allowPlay value, not a field from the price
                // result.
                boolean isPreView = PlayController.isAllowPlay(ctrl2);
                ObmpResultBean obmpResultBean = controller.obmpResult;
                listener.onSuccess(url, isPreView, obmpResultBean.getIntTrialLimit(), obmpResultBean.getIntFailureTime(), controller.priceInfo);
            }
        } else {
            SdkLog.logError("process302 回调时 播放数据被清空，return");
        }
    }
}
