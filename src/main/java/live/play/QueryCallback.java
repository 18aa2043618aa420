/*
 * Receives the stream-address query result for one PlayController, then either reports a failure
 * to it or stores the result and wakes its handler.
 */
package live.play;

import com.nornezo.iptv.Common.Contants;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;
import live.util.SdkLog;

public class QueryCallback implements WasuSDK.onQueryResult {

    public final PlayController controller;

    public QueryCallback(PlayController controller) {
        this.controller = controller;
    }


    @Override
    public void onFailed(final String error,final  String extraMsg) {
        controller.notifyFailed(error, "", "播放获取播放串错误，retcode = " + error + " ,extraMsg = " + extraMsg);
    }

    /**
     * The checks run in order. A cleared option or a stopped controller drops the result. Playback
     * mode without a recording fails with 0306, and time-shift modes without shift support fail
     * with 0305. Otherwise the bean is stored before message 0 is sent. The argument must be an
     * ObmpResultBean, or the cast throws.
     */
    @Override
    public void onSuccess(Object t) {
        ObmpResultBean obmpResultBean = (ObmpResultBean)t;
        if ((controller.urlOption == null) || (controller.stopped)) {
            SdkLog.logError("ObmpUtils 回调时 播放数据被清空，return");
        } else if ((controller.liveModel == Contants.LIVEMODEL_BACK) && ("0".equals(obmpResultBean.getHasRecord()))) {
            controller.notifyFailed("0306", "", "当前视频不支持回看");
        } else if (((controller.liveModel == Contants.LIVEMODEL_SEEK_OFFSET) || (controller.liveModel == Contants.LIVEMODEL_SEEK_START)) && ("0".equals(obmpResultBean.getSupportShift()))) {
            controller.notifyFailed("0305", "", "当前视频不支持时移");
        } else {
            SdkLog.logInfo("obmp 播放地址完成，channelid = " + controller.urlOption.getChannelId());
            controller.obmpResult = obmpResultBean;
            PlayController.getHandler(controller).sendEmptyMessage(0);
        }
    }
}
