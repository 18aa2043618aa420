/*
 * Entry point for sending reports. Each record* method builds a payload from a fresh
 * DataReportEncryption, tags it with a topic in onResult, and hands it to dataReport. dataReport
 * serializes the message and posts it with the topic through HttpService. Every Rx chain is bound
 * to the given activity's lifecycle, so the context must be an RxAppCompatActivity, and a report
 * still in flight is disposed at the matching lifecycle event. The class is a lazily created
 * singleton whose only state is the debug flag.
 */
package com.dalsaria.standard.live.report;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.bean.DataReportTotalBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 描述：数据采集  内部基本参数配置
 * <p>
 */
public class DataReportUploader {

    private static final String TAG = DataReportUploader.class.getSimpleName();

    private static volatile DataReportUploader dataReportUpLoader;

    /**
     * Initialized from DalsaRiaLive when the singleton is first created; setDebugMode replaces it
     * afterwards.
     */
    private boolean debugMode = DalsaRiaLive.getInstance().isDebug();

    public static DataReportUploader getInstance() {
        if (dataReportUpLoader == null) {
            synchronized (DataReportUploader.class) {
                if (dataReportUpLoader == null) {
                    dataReportUpLoader = new DataReportUploader();
                }
            }
        }
        return dataReportUpLoader;
    }

    public void setDebugMode(boolean mode) {
        this.debugMode = mode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Each call runs the constructor's full collection of device and app data again, so every
     * report carries freshly read values.
     */
    public DataReportEncryption buildEncryptionBean() {
        return new DataReportEncryption();
    }

    /**
     * 启动日志上报
     *
     * @param context
     * @param deviceBootId
     * @param dev_operate
     * @param pageId
     * @param isPause
     */
    public void recordBoot(Context context, final String deviceBootId, final String dev_operate,
                           final String pageId, final String isPause) {
        XLog.i(TAG, "启动上报");
        // The cast throws ClassCastException if the context is not an RxAppCompatActivity.
        RxAppCompatActivity activity = (RxAppCompatActivity) context;
        // The argument to just is evaluated immediately on the calling thread. No scheduler is
        // set, so onResult and the upload call also start on that thread.
        Observable.just(buildEncryptionBean().setBootDetail(deviceBootId, dev_operate, pageId, isPause))
                .compose(activity.<DataReportTotalBean>bindToLifecycle())
                .subscribe(
                        new HttpOnResultObserver<DataReportTotalBean>() {
                            @Override
                            protected void onResult(final DataReportTotalBean data) {
                                // The boot report's topic is the page id. An empty page id makes
                                // dataReport send nothing.
                                data.setTopic(pageId);
                                dataReport(data, activity);
                            }

                            @Override
                            protected void onError(RxCompatException e) {
                            }
                        });
    }

    /**
     * 视频信息日志上报，视频播放和结束时都需要记录
     */
    public void recordWatchInfo(final RxAppCompatActivity activity, String dev_operate, String pageId, String play_id,
                                String cid, String cidName, String aid, String aidName,
                                String videoId, String videoName, String videoType,
                                String videoDuration) {
        XLog.i(TAG, "观看上报");
        // The payload is built inside map on the subscribing thread, since no subscribeOn is set,
        // and onResult runs on the main thread. insertTime and playaddtime both come from separate
        // reads of the current time.
        Observable.just(buildEncryptionBean())
                .compose(activity.<DataReportEncryption>bindToLifecycle())
                .map(encryption -> buildEncryptionBean().setWatchDetail(Long.toString(TimeUtil.getCurrentTimeMill()),
                        dev_operate, pageId, play_id, cid, cidName, aid, aidName, videoId, videoName, videoType, videoDuration, Long.toString(TimeUtil.getCurrentTimeMill())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<DataReportTotalBean>() {
                    @Override
                    protected void onResult(DataReportTotalBean data) {
                        data.setTopic(pageId);
                        dataReport(data, activity);
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                    }
                });
    }

    /**
     * 收藏日志上报
     *
     * @param context
     * @param action        订阅，取消订阅，合辑点击
     * @param actionTime
     * @param dev_operate   收藏，取消查看
     * @param modelState
     * @param cid
     * @param cidName
     * @param aid
     * @param aidName
     * @param videoId
     * @param videoName
     */
    public void recordCollection(Context context, final String action, final String actionTime,
                                 final String dev_operate, final String modelState, final String cid,
                                 final String cidName, final String aid, final String aidName,
                                 final String videoId, final String videoName) {
        XLog.i(TAG, "收藏上报");
        RxAppCompatActivity activity = (RxAppCompatActivity) context;
        // subscribeOn moves the map and payload building onto the io scheduler, and observeOn
        // brings onResult back to the main thread. The encryption object passed to just is still
        // built on the caller's thread.
        Observable.just(buildEncryptionBean())
                .subscribeOn(Schedulers.io())
                .compose(activity.<DataReportEncryption>bindToLifecycle())
                .map(encryption -> buildEncryptionBean().setCollectDetail(action, actionTime, dev_operate,
                        modelState, cid, cidName, aid, aidName, videoId, videoName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<DataReportTotalBean>() {
                    @Override
                    protected void onResult(DataReportTotalBean data) {
                        // For collections the topic is modelState, the same value stored as the
                        // detail's page id.
                        data.setTopic(modelState);
                        dataReport(data, activity);
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                    }
                });
    }

    /**
     * 数据上传
     *
     * @param totalBean
     */
    private void dataReport(DataReportTotalBean totalBean, final RxAppCompatActivity activity) {
        XLog.i(TAG, "上报 gson ==" + FastJsonUtil.getInstance().toJson(totalBean));

        HashMap<String, String> baseParams = new HashMap<>();

        // Nothing is sent unless a message exists and the topic is non-empty; both null and ""
        // topics skip the upload.
        if (totalBean.getMessage() != null && !TextUtils.isEmpty(totalBean.getTopic())) {
            // The message is sent as a JSON string of the encoded bean. Its list field is already
            // a URL-encoded JSON string, so it is nested text, not a JSON array.
            baseParams.put("message", FastJsonUtil.getInstance().toJson(totalBean.getMessage()));
            baseParams.put("topic", totalBean.getTopic());

            HttpRequest.getInstance()
                    .getApiService(HttpService.class)
                    .OSDataReport("http://report.example/util-servlet/clientservice", baseParams)
                    .compose(activity.bindToLifecycle())
                    .subscribe(new HttpOnResultObserver<BaseHttpResponse>() {
                        @Override
                        protected void onResult(BaseHttpResponse response) {
                        }

                        @Override
                        protected void onError(RxCompatException e) {
                        }
                    });
        }
    }
}
