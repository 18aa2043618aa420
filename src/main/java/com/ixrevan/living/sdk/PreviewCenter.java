/*
 * Counts, per program key, the seconds of preview a non-VIP user has played and ends playback at
 * 300. startProgressTimer schedules a main-thread tick every second. Each tick adds one to the
 * key's total in playedTimes; once canPlay fails, it calls the PlayerView.PreviewEndListener it
 * was given and stops ticking. PlayerView starts and stops the timer as playback starts, pauses,
 * buffers and ends. The totals are kept in memory in this one shared instance.
 */
package com.ixrevan.living.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixrevan.living.sdk.api.LivingSdkImp;

import java.util.HashMap;
import java.util.Map;

public class PreviewCenter {
    /**
     * Cleared by stopProgressTimer; a tick already queued does nothing once it is false.
     */
    public volatile boolean previewActive = false;
    public static PreviewCenter instance;
    /**
     * Replaced on every start, even when the key is null; cast to PreviewEndListener when the
     * quota runs out.
     */
    public SdkMarker previewListener;

    /**
     * 已播放的预览时长，按播放key记录
     */
    public Map<String, Long> playedTimes = new HashMap<>();

    public static PreviewCenter getInstance() {
        if (instance == null) {
            synchronized (PreviewCenter.class) {
                if (instance == null) {
                    instance = new PreviewCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 开始计时
     */
    public void startProgressTimer(ProgramKey key, final SdkMarker listener) {
        // The listener is stored before the null check, but a null key starts no ticks.
        previewListener = listener;
        if (key == null) {
            return;
        }
        previewActive = true;
        // Pending ticks are removed first so only one chain runs; a restart does not double the
        // count.
        progressHandler.removeMessages(1);
        // 每秒1次消息
        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1, key), 1000);
    }

    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String programKey;
                ProgramKey key = (ProgramKey) msg.obj;
                if (previewActive) {
                    LiveLog.debug("PreviewCenter", "progressUp key=" + key.toString() + ", isVip=" + LivingSdkImp.ins().sdkParams.isVip);
                    // VIP time is not counted, but ticks keep rescheduling while active.
                    if (!LivingSdkImp.ins().sdkParams.isVip) {
                        programKey = key.getKey();
                        Long time = playedTimes.get(programKey);
                        // A key seen for the first time counts 1. The 300th tick brings it to 300,
                        // canPlay then returns false, and the preview ends.
                        time = (time == null ? 0L : time) + 1L;
                        LiveLog.debug("PreviewCenter", "progressUp key=" + programKey + ", time=" + time);
                        playedTimes.put(programKey, time);
                        if (!LivingSdkImp.ins().sdkParams.isVip && !canPlay(key) && previewListener != null) {
                            LiveLog.debug("PreviewCenter", "progressUp key=" + programKey + ", timeout stopPlay");
                            ((PlayerView.PreviewEndListener) previewListener).onPreviewEnd(key);
                            // stopProgressTimer clears previewActive, but the line below still
                            // queues one more tick, which finds the flag false and ends the chain.
                            PreviewCenter.getInstance().stopProgressTimer();
                        }
                    }
                    progressHandler.sendMessageDelayed(progressHandler.obtainMessage(1, key), 1000);
                }
            }
        }
    };

    /**
     * A key never played, or played under 300 ticks, may play: 299 passes and 300 does not.
     */
    public boolean canPlay(ProgramKey key) {
        // Without params or an account id nothing plays. A VIP always plays.
        if (LivingSdkImp.ins().sdkParams == null || TextUtils.isEmpty(LivingSdkImp.ins().sdkParams.accountId)) {
            LiveLog.debug("PreviewCenter", "canPlay false " + (LivingSdkImp.ins().sdkParams == null ? "sdkParams is null" : LivingSdkImp.ins().sdkParams.toString()));
            return false;
        }
        if (LivingSdkImp.ins().sdkParams.isVip) {
            LiveLog.debug("PreviewCenter", "canPlay true, isVip");
            return true;
        }
        String programKey = key.getKey();
        Long time = playedTimes.get(programKey);
        LiveLog.debug("PreviewCenter", "canPlay key=" + programKey + ", playedTime=" + time);
        return time == null || time < 300;
    }

    public void stopProgressTimer() {
        // playedTimes is kept, so a key's total continues where it stopped when the timer
        // restarts.
        previewActive = false;
        progressHandler.removeMessages(1);
    }
}
