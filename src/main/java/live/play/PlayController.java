/*
 * Drives a live play request as a chain of steps on a Handler. Each message with what 0 moves the
 * state field one step forward and starts the next asynchronous step: the channel program query,
 * then the price query built from obmpResult, then a redirect check thread on the response URL in
 * priceData. The callbacks share the controller's fields: obmpResult, priceData, priceInfo,
 * allowPlay and stopped. Failures go through notifyFailed. State starts at 0, and only states 1 to
 * 3 start any work, so state must already be 1 before the first message arrives.
 */
package live.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nornezo.iptv.bean.LiveUrlOption;
import com.nornezo.iptv.bean.PriceInfoBean;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;
import com.nornezo.iptv.player.Iinterface.IPlayUrlQueryInterface;
import com.nornezo.iptv.player.WasuLivePlayerView;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

import java.lang.ref.WeakReference;

import live.api.LiveRequests;
import live.callback.UpmClient;
import live.obmp.RedirectChecker;
import live.util.SdkLog;

public class PlayController {

    public Handler handler;
    public WeakReference<WasuLivePlayerView> viewRef;
    public int liveModel;

    /**
     * 当前播放状态
     */
    public int state;
    /**
     * 停止标识
     */
    public boolean stopped = false;

    /**
     * 播放请求配置
     */
    public LiveUrlOption urlOption;
    public QueryPriceResult.DataBean priceData;
    /*obmp鉴权数据*/
    public ObmpResultBean obmpResult;
    /*计费信息*/
    public PriceInfoBean priceInfo = new PriceInfoBean();

    public IPlayUrlQueryInterface queryListener;

    /**
     * Starts as true. Process302Callback reports it as the preview flag, and the redirect step
     * passes it on as preLimit.
     */
    public boolean allowPlay = true;

    public PlayController(WasuLivePlayerView playerView, LiveUrlOption sdkOption, int liveModel) {
        viewRef = new WeakReference<>(playerView);
        handler = new StateHandler();
        this.liveModel = liveModel;
        // The controller keeps its own LiveUrlOption, built from the SDK option passed in.
        urlOption = new LiveUrlOption(sdkOption);
    }

    public static Handler getHandler(PlayController controller) {
        return controller.handler;
    }

    public static boolean isAllowPlay(PlayController controller) {
        return controller.allowPlay;
    }

    /**
     * Returns the value that was passed in, not the value held before.
     */
    public static boolean setAllowPlay(PlayController controller, boolean allowPlay) {
        controller.allowPlay = allowPlay;
        return allowPlay;
    }

    public class StateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // If the view has been collected, the message is dropped without changing state, so
            // the chain stalls at its current step.
            if (viewRef.get() == null) {
                SdkLog.logError("WasuLivePlayerView is null");
                return;
            }
            SdkLog.logInfo("currentStatus=" + state);
            switch (msg.what) {
                case 0:
                    switch (state) {
                        case 1:
                            // State moves forward before the asynchronous call starts, so the next
                            // what-0 message runs the following step.
                            state = 2;
                            // 获取播放地址
                            WasuLivePlayerView view = viewRef.get();
                            // The view is read again from the weak reference, because it can be
                            // cleared between the two reads.
                            if (urlOption == null || view == null || view.getContext() == null) {
                                notifyFailed("0399", "0001", "getObmpUrl stop");
                            } else {
                                Context context = view.getContext();
                                LiveRequests.queryChannelProgram(context, urlOption.getChannelId(), urlOption.getLocation(), liveModel, urlOption.thirdUserId, urlOption.getStbid(), new QueryCallback(PlayController.this));
                            }

                            break;
                        case 2:
                            state = 3;
                            // 鉴权
                            if (obmpResult == null || TextUtils.isEmpty(obmpResult.getData())) {
                                notifyFailed("0304", "", "queryPrice stop");
                            } else {
                                // The play URL and the trial URL are both rewritten through
                                // getDealedPlayUrl for the current liveModel before the price
                                // query.
                                String playUrl = urlOption.getDealedPlayUrl(obmpResult.getData(), liveModel);
                                String trailUrl = urlOption.getDealedPlayUrl(obmpResult.getTrialUrl(), liveModel);
                                UpmClient.getInstance().queryPrice(urlOption.getChannelId(), urlOption.thirdUserId, urlOption.getStbid(), urlOption.location, playUrl, trailUrl, new PriceQueryCallback(PlayController.this));
                            }
                            break;
                        case 3:
                            state = 4;
                            // 302
                            if (priceData == null) {
                                SdkLog.logInfo("process302 stop");
                                return;
                            }
                            String playUrl = priceData.getRespUrl();
                            // allowPlay is read once here on the handler thread and given to the
                            // checker as preLimit.
                            boolean preLimit = PlayController.this.allowPlay;

                            Process302Callback process302Callback = new Process302Callback(PlayController.this);
                            // A no-argument Handler binds to the Looper of the thread running
                            // handleMessage, and it goes to RedirectChecker together with the
                            // callback.
                            Handler handler = new Handler();
                            // The redirect check runs on its own thread, so the handler thread is
                            // not blocked.
                            Thread redirectThread = new Thread(new RedirectChecker(playUrl, preLimit, process302Callback, handler));
                            redirectThread.start();
                            break;
                    }
                    break;
            }
        }
    }

    public final void notifyFailed(String code, String path, String wasuMsg) {
        // The listener is read once into a local. Reports are dropped when no listener is set or
        // when stopped is true.
        IPlayUrlQueryInterface listener = queryListener;
        if (listener != null && !stopped) {
            listener.onFailed(code, path, wasuMsg);
        }
    }

    /*频道名称，未获取到时为空*/
    public String getChannelName() {
        // Returns an empty string when no obmpResult exists or it has no channel name.
        if (obmpResult != null && !TextUtils.isEmpty(obmpResult.getChannelName())) {
            return obmpResult.getChannelName();
        }
        return "";
    }
}
