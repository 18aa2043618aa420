/*
 * Runs a trial-viewing countdown on Android's CountDownTimer, passing a tick about every second
 * and a final finish to the given listener.
 */
package com.dalsaria.standard.live.util;

import android.os.CountDownTimer;

import com.dalsaria.xlog.XLog;

/**
 * 试看计时器工具类
 */
public class TrySeeTimerUtil {

    private final static String TAG = TrySeeTimerUtil.class.getSimpleName();
    private CountDownTimer trySeeTimer;

    /**
     * 开始试看倒计时
     */
    public void startCountTryTimer(TrySeeTimerUtil.OnTickListener onTickListener, long millisInFuture) {
        // The field is overwritten on each call, so cancel stops only the timer from the latest
        // call.
        trySeeTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTickListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                XLog.i(TAG, "onFinish: 试看结束");
                onTickListener.onFinish();
            }
        };
        trySeeTimer.start();
    }

    public void cancel(){
        if (trySeeTimer!=null)trySeeTimer.cancel();
    }

    public interface OnTickListener{
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
