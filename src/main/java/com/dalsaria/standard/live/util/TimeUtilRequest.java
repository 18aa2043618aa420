/*
 * Fetches the server timestamp once right away and once more ten minutes later, storing it in
 * TimeUtil's static fields for calibration. initTime sends the request and replaces any earlier
 * Timer with a new one that holds a single delayed task; cancel stops that timer. The response
 * handler records the device time of receipt with the server stamp, which it multiplies by 1000
 * into milliseconds.
 */
package com.dalsaria.standard.live.util;

import com.dalsaria.standard.live.bean.TimeStampBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.xlog.XLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimeUtilRequest {
    private static Timer timer;
    private static final String TAG = TimeUtilRequest.class.getSimpleName();

    // 请求服务器时间戳，保存到TimeUtil.serverTimeMill，10分钟后再请求一次
    public static void initTime() {
        requestTimeStamp();
        // Cancelling the earlier timer stops a repeat call to initTime from leaving two delayed
        // requests pending.
        if(timer!=null)timer.cancel();
        timer  = new Timer();
        // schedule with only a delay runs the task once, not periodically.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                XLog.i(TAG, "run: repeat request time");
                requestTimeStamp();
            }
        }, 10*60*1000);
    }

    /**
     * 请求服务端时间校准
     */
    private static void requestTimeStamp() {
        HttpRequest.getInstance().getApiService(HttpService.class)
                .getTimeStamp()
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<TimeStampBean>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<TimeStampBean> timeStampBeanBaseHttpResponse) {
                        if (timeStampBeanBaseHttpResponse != null && timeStampBeanBaseHttpResponse.getData() !=null) {
                            // Both fields are written together because getCurrentTimeMill adds the
                            // device time elapsed since this moment to the server stamp.
                            TimeUtil.initFirstSystemTimeMill = System.currentTimeMillis();//记录最初系统时间戳毫秒
                            TimeUtil.serverTimeMill = timeStampBeanBaseHttpResponse.getData().getTimeStamp()*1000L;
                            XLog.i(TAG,"requestTimeStamp"+timeStampBeanBaseHttpResponse.getData().getTimeStamp());
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }

    public static void cancel(){
        if (timer!=null)timer.cancel();
    }
}
