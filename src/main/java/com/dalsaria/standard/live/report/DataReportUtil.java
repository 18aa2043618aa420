/*
 * Sends analytics reports for device boot, watching and collecting through the DataReportUploader
 * singleton, and copies the current category and channel into the DataReportModel singleton so
 * that its registered callbacks can refresh. Each report method returns at once in debug mode.
 * Boot and watch reports run on RxJava interval timers bound to the calling activity's lifecycle,
 * so the context passed in must be an RxAppCompatActivity. Only one watch timer is kept, in
 * watchInfoDisposal, and each new watchInfoReport call disposes the previous one first. The boot
 * timer reads mSDKStatus on every tick, so setSDKStatus changes later reports without a restart.
 */
package com.dalsaria.standard.live.report;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 *  报数工具类
 */
public class DataReportUtil {

    private static final String TAG = DataReportUtil.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile DataReportUtil dataReportUtil;
    /**
     * Read on every boot-report tick, so a new value applies from the next tick on.
     */
    private String mSDKStatus = CommonConstant.BootReport.USING;

    public static DataReportUtil getInstance() {
        if (dataReportUtil == null) {
            synchronized (DataReportUtil.class) {
                if (dataReportUtil == null) {
                    dataReportUtil = new DataReportUtil();
                }
            }
        }
        return dataReportUtil;
    }

    /**
     * The flag lives on the uploader, and bootReport, watchInfoReport and collectionReport all
     * return without doing anything while it is true.
     */
    public void setDebugMode(boolean debugMode) {
        DataReportUploader.getInstance().setDebugMode(debugMode);
    }

    public void setSDKStatus(String sdkStatus) {
        this.mSDKStatus = sdkStatus;
    }

    /**
     * Handle of the running watch-info timer. It is set in the observer's onSubscribe and cleared
     * by closeLastDisposal.
     */
    Disposable watchInfoDisposal = null;

    /**
     * 关闭上一个
     */
    public void closeLastDisposal() {
        // Nulling after dispose means a second call does nothing.
        if (watchInfoDisposal != null) {
            watchInfoDisposal.dispose();
            watchInfoDisposal = null;
        }
    }

    /**
     * 开机数据上报
     *
     * @param context
     * @param sdkPollingTime
     * @param appId
     * @param channelNo
     */
    public void bootReport(Context context, long sdkPollingTime, String appId, String channelNo) {
        if (DataReportUploader.getInstance().isDebugMode()) {
            return;
        }
        // A ClassCastException is thrown here if the context is not an RxAppCompatActivity; its
        // lifecycle bounds the timer.
        RxAppCompatActivity activity = (RxAppCompatActivity) context;
        // Built once per call from the device id, the current millis and
        // ApplicationInfo.getCharAndNum(6), so every tick of this boot reports the same id.
        String bootId = DBIdUtils.getDeviceId(context) + TimeUtil.getCurrentTimeMill() + ApplicationInfo.getInstance().getCharAndNum(6);
        // Both Observable.just values are computed eagerly at this call. The interval starts when
        // zip emits the joined "deviceId|||||appList" string, fires first with no delay and then
        // every sdkPollingTime seconds on the io scheduler. Its disposable is not stored, so
        // closeLastDisposal does not stop it; only the activity lifecycle does.
        Observable.zip(Observable.just(DBIdUtils.getDeviceId(context)), Observable.just(DBIdUtils.getAppList(context)), (deviceId, appList) -> deviceId + "|||||" + appList).subscribe(s ->
                Observable.interval(0, sdkPollingTime, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .compose(activity.bindToLifecycle())
                        .subscribe(aLong -> {
                            //设置 sdk状态是否在后台
                            if (TextUtils.equals(mSDKStatus, CommonConstant.BootReport.BACKGROUND)) {
                                // Status is only logged here; a value other than BACKGROUND or
                                // USING logs nothing but is still reported below.
                                XLog.i(TAG, "SDKStatus : sdk 后台 ---" + mSDKStatus);
                            } else if (TextUtils.equals(mSDKStatus, CommonConstant.BootReport.USING)) {
                                XLog.i(TAG, "SDKStatus : sdk 前台 ---" + mSDKStatus);
                            }
                            // Uses whatever mSDKStatus holds at this tick.
                            DataReportUploader.getInstance().recordBoot(context, bootId, channelNo, appId, mSDKStatus);
                        }));
        //刷新数据状态

        if (DataReportModel.getInstance().getBootCallBack() != null) {
            // Called once per bootReport call, not once per tick.
            DataReportModel.getInstance().getBootCallBack().isBootSdkStatus();
        }
    }


    /**
     * 观看信息上报
     *
     * @param context
     * @param startReportingInterval
     * @param cateId
     * @param cateName
     * @param channelDetailBean
     * @param currentChannelPlayBean
     * @param model
     * @param function
     * @param programStartTime
     */
    public void watchInfoReport(Context context, long startReportingInterval, PlayVideoView videoView, String cateId, String cateName, ChannelDetailBean channelDetailBean, CommonChannelPlayBean currentChannelPlayBean, String model, String function, long programStartTime) {
        if (DataReportUploader.getInstance().isDebugMode()) {
            return;
        }
        RxAppCompatActivity activity = (RxAppCompatActivity) context;
        // channelDetailBean must be non-null. The category and channel fields of the model change
        // only when all four strings are non-empty, otherwise they keep earlier values, while the
        // two beans below are always replaced.
        if (!TextUtils.isEmpty(channelDetailBean.getName())
                && !TextUtils.isEmpty(channelDetailBean.getChannelId()) && !TextUtils.isEmpty(cateId)
                && !TextUtils.isEmpty(cateName)) {
            DataReportModel.getInstance().setPlayVideoView(videoView);
            DataReportModel.getInstance().setCateId(cateId);
            DataReportModel.getInstance().setCateName(cateName);
            DataReportModel.getInstance().setChannelId(channelDetailBean.getChannelId());
            DataReportModel.getInstance().setChannelName(channelDetailBean.getName());
        }
        DataReportModel.getInstance().setChannelDetailBean(channelDetailBean);
        DataReportModel.getInstance().setPlayStatusBean(currentChannelPlayBean);
        // 观看信息回调 刷新状态数据
        if (DataReportModel.getInstance().getWatchInfoCallBack() != null) {
            DataReportModel.getInstance().getWatchInfoCallBack().isPlaying();
        }
        // Disposing first keeps at most one watch timer running; the new one stores its handle in
        // onSubscribe.
        closeLastDisposal();
        // The first tick comes after 60 seconds, then every startReportingInterval seconds, with
        // ticks handled on the main thread and aLong counting from 0.
        Observable.interval(60, startReportingInterval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        watchInfoDisposal = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Ticks while not playing are skipped, but aLong still advances.
                        if (DataReportModel.getInstance().isPlaying()) {
                            String programId = ResUtil.getString(R.string.unknown_program_id);
                            String programName = ResUtil.getString(R.string.unknown_program_name);
                            //重庆：播放时长根据定时器递增
                            long playDuration = 0;
                            if (LiveCpUtil.isChongQing()) {
                                // Duration comes from the tick count: tick 0 gives 60 and tick 2
                                // gives 180. The time elapsed at tick n is 60 + n *
                                // startReportingInterval, so this matches it only when the
                                // interval is 60.
                                playDuration = 60 * (aLong + 1);//重庆 60的定时器，所以*60
                            } else {
                                // Elsewhere the duration measured by the model is used instead.
                                playDuration = DataReportModel.getInstance().getVideoPlayDuration();
                            }
                            String playTime = String.valueOf(playDuration);
                            XLog.i(TAG, "playTime==" + playTime);
                            //播放时长大于设定值，才上报
                            if (playDuration >= ConfigUtil.getReportingInterval()) {
                                XLog.i(TAG, "超过1分钟 可以上报");
                                // If no token is stored the default is "", so the id is just the
                                // current millis.
                                String watchId = CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "") + System.currentTimeMillis();
                                // "0" marks playback content and "1" everything else.
                                String videoType = LiveJudgeUtil.isPlayBack(currentChannelPlayBean) ? "0" : "1";
                                // Looked up with the programStartTime captured when the timer
                                // started, not the current time. If nothing is found, the unknown
                                // id and name from resources remain.
                                CommonChannelProgramBean programBean = LivePlayUtil.getProgramBeanByTime(channelDetailBean.getChannelId(), programStartTime);
                                if (programBean != null) {
                                    programId = programBean.getEpgId();
                                    programName = programBean.getName();
                                }
                                // Same four-string guard as at the start, checked again on each
                                // tick against the captured values.
                                if (!TextUtils.isEmpty(channelDetailBean.getName())
                                        && !TextUtils.isEmpty(channelDetailBean.getChannelId())
                                        && !TextUtils.isEmpty(cateId)
                                        && !TextUtils.isEmpty(cateName)) {
                                    DataReportUploader.getInstance().recordWatchInfo(activity, function, model, watchId, cateId, cateName, channelDetailBean.getChannelId(), channelDetailBean.getName(), programId, programName, videoType, playTime);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 收藏
     *
     * @param context
     * @param channelDetailBean
     * @param cateId
     * @param cateName
     * @param collectSource
     * @param functionId
     * @param actionType
     * @param programStartTime
     */
    public void collectionReport(Context context, ChannelDetailBean channelDetailBean, String cateId, String cateName, String collectSource, String functionId, String actionType, long programStartTime) {
        if (DataReportUploader.getInstance().isDebugMode()) {
            return;
        }
        // Resource fallbacks, used when no program matches programStartTime.
        String programId = ResUtil.getString(R.string.unknown_program_id);
        String programName = ResUtil.getString(R.string.unknown_program_name);
        // channelDetailBean must be non-null; it is dereferenced here.
        CommonChannelProgramBean programBean = LivePlayUtil.getProgramBeanByTime(channelDetailBean.getChannelId(), programStartTime);
        if (programBean != null) {
            programId = programBean.getEpgId();
            programName = programBean.getName();
        }
        if (!TextUtils.isEmpty(channelDetailBean.getName())
                && !TextUtils.isEmpty(channelDetailBean.getChannelId()) && !TextUtils.isEmpty(cateId)
                && !TextUtils.isEmpty(cateName)) {
            // The action time is the current millis as a string.
            DataReportUploader.getInstance().recordCollection(context, actionType, String.valueOf(TimeUtil.getCurrentTimeMill()), collectSource, functionId, cateId, cateName, channelDetailBean.getChannelId(), channelDetailBean.getName(), programId, programName);
        }
        // The model is updated only after the report is sent, and under the same guard, so empty
        // values leave the earlier category and channel in place.
        if (!TextUtils.isEmpty(channelDetailBean.getName())
                && !TextUtils.isEmpty(channelDetailBean.getChannelId()) && !TextUtils.isEmpty(cateId)
                && !TextUtils.isEmpty(cateName)) {
            DataReportModel.getInstance().setCateId(cateId);
            DataReportModel.getInstance().setCateName(cateName);
            DataReportModel.getInstance().setChannelId(channelDetailBean.getChannelId());
            DataReportModel.getInstance().setChannelName(channelDetailBean.getName());
        }
        DataReportModel.getInstance().setChannelDetailBean(channelDetailBean);
        // 收藏回调刷新状态
        if (DataReportModel.getInstance().getCollectProgramCallBack() != null) {
            // The callback fires whether or not a report was sent.
            DataReportModel.getInstance().getCollectProgramCallBack().isCollectProgram();
        }
    }

}
