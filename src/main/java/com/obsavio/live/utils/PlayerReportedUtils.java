/*
 * Listens to player callbacks and sends two kinds of report. An API report goes out on the first
 * frame as a success or on an error as a failure. Player-status reports go out on the first
 * buffering, on a five-minute heartbeat, on errors and at the end of playback. onPreparing stamps
 * the start time, and onVideoFirstFrame turns it into first-frame latency and starts the
 * heartbeat. Buffering starts are counted, and the heartbeat sends and zeroes that count. Call
 * setPlayUrl and setPlayType before playback, since both reports read host, path and play type.
 */
package com.obsavio.live.utils;

import android.net.Uri;

import com.obsavio.lib_common.utils.LogUtils;
import com.obsavio.lib_common.utils.NetworkUtils;
import com.obsavio.lib_common.utils.TimeUtils;
import com.obsavio.live.interfaces.OnPlayerListener;
import com.obsavio.live.mvp.model.ApiReportedModel;
import com.obsavio.live.mvp.model.PlayerReportedModel;
import com.obsavio.live.mvp.model.parameter.ApiReportedParameter;
import com.obsavio.live.mvp.model.parameter.PlayerReportedParameter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class PlayerReportedUtils implements OnPlayerListener {

    private static final String TAG = "PlayerReportedUtils";
    private int bufferingCount;
    private long preparingStartTime;
    private long firstFrameLatency;
    private String host;
    private String playUrlApi;
    private String playType = "";
    private String isVip;
    private Disposable reportedDisposable;
    private String networkState;

    public PlayerReportedUtils() {
        // The network type is captured once, at construction, so a later network change is not
        // reflected. A type not matched here leaves networkState null.
        switch (NetworkUtils.getNetworkType()) {
            case NETWORK_NO:
                networkState = "-1";
                break;
            case NETWORK_WIFI:
                networkState = "1";
                break;
            case NETWORK_4G:
                networkState = "3";
                break;
            case NETWORK_3G:
                networkState = "2";
                break;
            case NETWORK_2G:
                networkState = "4";
                break;
            case NETWORK_5G:
                networkState = "7";
                break;
            case NETWORK_ETHERNET:
                networkState = "6";
                break;
        }
    }

    public void setPlayUrl(String url) {
        Uri uri = Uri.parse(url);
        host = uri.getHost();
        playUrlApi = substringPlayUrlApi(url);
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    private void reportedApiData(String result, String errorCode) {

        // The parameter is built inside Observable.create on the single scheduler, so the DNS
        // lookup of host runs off the caller's thread. The fields are read when that code runs,
        // not when this method is called.
        Observable.create(new ObservableOnSubscribe<ApiReportedParameter>() {
            @Override
            public void subscribe(ObservableEmitter<ApiReportedParameter> emitter) throws Exception {
                ApiReportedParameter parameter = new ApiReportedParameter();
                parameter.setZ("1");// 状态数据标识 1-播放器承载
                parameter.setS("3");// 1-点播,2-基于运营平台,3-直播
                parameter.setH(host);// 请求服务器的主机
                parameter.setL(playUrlApi);// 请求服务器资源的api path
                try {
                    InetAddress iAddress = InetAddress.getByName(host);
                    String ip = iAddress.getHostAddress();
                    parameter.setIp(ip);// 服务器的 ip 地址
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                parameter.setA("0");
                // A playType other than "1", "2" or "3" leaves the data type unset.
                // reportedPlayerData repeats the same mapping.
                switch (playType) {
                    case "1":
                        parameter.setT("8");// 上报数据 数据类型，8：广电直播
                        break;
                    case "2":
                        parameter.setT("9");// 上报数据 数据类型，9：互联网直播
                        break;
                    case "3":
                        parameter.setT("1");// 上报数据 数据类型，1：点播VOD
                        break;
                }
                parameter.setUvip(isVip);// 是否 VIP
                parameter.setTime(TimeUtils.millis2String(System.currentTimeMillis(), "yyyyMMddHHmmss")); // yyyyMMddHHmmss

                parameter.setF(result);// 请求结果， 0-成功，-1,失败
                parameter.setNet(networkState);// -1-无网络 1-wifi 2-3g 3-4G 4-2G 6-有线网 7-5G
                parameter.setE(errorCode);// 请求失败的错误码
                parameter.setRt(firstFrameLatency);// 响应时间，首帧延迟

                emitter.onNext(parameter);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.single())
                .subscribe(new Observer<ApiReportedParameter>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ApiReportedParameter parameter) {
                        ApiReportedModel model = new ApiReportedModel();
                        // The upload is a separate subscription, so its failure is only logged
                        // there and never reaches the outer observer.
                        model.apiReported(parameter).subscribeOn(Schedulers.single())
                                .subscribe(new Observer<Response<Void>>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Response<Void> response) {
                                        LogUtils.d(TAG, response.toString());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LogUtils.e(TAG, e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds the status report on the calling thread from the current counters, then sends it on
     * the single scheduler. The o value is filled only for live types "1" and "2", and only for
     * reportType 0 or 2.
     */
    private void reportedPlayerData(int reportType, String o, String errorCode) {
        PlayerReportedParameter parameter = new PlayerReportedParameter();
        parameter.setF(bufferingCount);// 卡顿次数
        parameter.setR(reportType);// 事件上报方式 0:首次卡顿 1:心跳上报 2:播放器错误 3:播放结束
        parameter.setLvl(firstFrameLatency);// 首帧时长，单位：ms
        parameter.setH(host);
        parameter.setL(playUrlApi);
        parameter.setE(errorCode);
        parameter.setUvip(isVip);
        switch (playType) {
            case "1":
                parameter.setT("8");// 上报数据 数据类型，8：广电直播
                if (0 == reportType || 2 == reportType) { // r=0,2时上报
                    parameter.setO(o);
                }
                break;
            case "2":
                parameter.setT("9");// 上报数据 数据类型，9：互联网直播
                if (0 == reportType || 2 == reportType) { // r=0,2时上报
                    parameter.setO(o);
                }
                break;
            case "3":
                parameter.setT("1");// 上报数据 数据类型，1：点播VOD
                break;
        }
        parameter.setNet(networkState);

        PlayerReportedModel model = new PlayerReportedModel();
        model.playerReported(parameter).subscribeOn(Schedulers.single())
                .subscribe(new Observer<Response<Void>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        LogUtils.d(TAG, response.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    public static String substringPlayUrlApi(String playUrl) {
        StringBuilder sb = new StringBuilder();
        if (playUrl.contains("//")) {
            String[] array = playUrl.split("//", 2);
            sb = new StringBuilder();
            if (array[1].contains("/")) {
                String[] array1 = array[1].split("/");
                if (array1.length > 1) {
                    for (int i = 1; i < array1.length; i++) {
                        sb.append("/").append(array1[i]);
                    }
                }
            }
        }

        return sb.toString();
    }

    private void reportedTimer() {
        if (null != reportedDisposable && !reportedDisposable.isDisposed()) {
            reportedDisposable.dispose();
        }
        // interval fires first after five minutes and then every five. Any earlier timer is
        // disposed first, so only one heartbeat runs per instance.
        reportedDisposable = Observable.interval(5, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Locks on the instance, as onBufferingStart does, so a buffering start
                        // cannot slip in between sending the count and zeroing it.
                        synchronized (PlayerReportedUtils.this) {
                            reportedPlayerData(1, "", null);
                            bufferingCount = 0;
                        }
                    }
                });
    }

    /**
     * Clears only the counters and the heartbeat. Host, path, play type and VIP flag carry over to
     * the next playback.
     */
    private void reset() {
        if (null != reportedDisposable && !reportedDisposable.isDisposed()) {
            reportedDisposable.dispose();
        }
        bufferingCount = 0;
        firstFrameLatency = 0;
    }

    public void release() {
        reset();
        reportedDisposable = null;
    }

    @Override
    public void onPrepared() {
        // Clears counters left from a previous playback and stops any heartbeat still running.
        reset();
    }

    @Override
    public void onVideoFirstFrame() {
        // Relies on onPreparing having run for this playback. Otherwise preparingStartTime is 0
        // and the latency equals the current time in milliseconds.
        firstFrameLatency = System.currentTimeMillis() - preparingStartTime;
        reportedApiData("0", null);
        reportedTimer();
    }

    @Override
    public void onCompletion() {
        // Sends a final type-3 report with the buffering count and latency gathered since the last
        // reset, then clears them. onStop does the same.
        reportedPlayerData(3, "", null);
        reset();
    }

    @Override
    public void onStop() {
        reportedPlayerData(3, "", null);
        reset();
    }

    @Override
    public void onError(int errorCode, int errorType, int errorExtra) {
        // 错误码(9.errorType.errorExtra)
        String e = "9." + errorType + "." + errorExtra;
        // For errorType 1 and errorExtra -1004 the code is 9.1.-1004. The player's own errorCode
        // goes out as the o value of the status report.
        reportedPlayerData(2, Integer.toString(errorCode), e);
        reportedApiData("-1", e);
        reset();
    }

    @Override
    public void onSeekDone(int position) {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onPreparing() {
        preparingStartTime = System.currentTimeMillis();
    }

    @Override
    public synchronized void onBufferingStart(int what) {
        bufferingCount++;
        // Only the first buffering after a reset or heartbeat sends the type-0 report. Counts 1, 2
        // and 3 give one report, and after a heartbeat zeroes the count, the next start reports
        // again.
        if (bufferingCount == 1) {
            reportedPlayerData(0, Integer.toString(what), null);
        }
    }

    @Override
    public void onBufferingEnd() {
    }

}
