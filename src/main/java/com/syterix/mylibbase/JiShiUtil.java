/*
 * A count-up timer that adds one second to a stored length on each tick of a Handler loop. play
 * starts or resumes the loop, pause stops it but keeps the length, stop also resets it to 0, and
 * getTimeLength reads the total.
 */
package com.syterix.mylibbase;

import android.os.Handler;

import com.syterix.mylibprintlog.Logger;

public class JiShiUtil {
    public enum Mode {
        jiShi//即时，正计时
    }

    private static Logger Log = Logger.getLogger(JiShiUtil.class);
    private static final long INTERVAL_TIME = 1000;//计时间隔(毫秒)

    private long timeLength = 0;
    private boolean isStopTimeRunnable = false;
    /**
     * Bound to the constructing thread's Looper, so ticks run on that thread and the object must
     * be built on a thread that has one.
     */
    private Handler timeHandler = new Handler();

    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStopTimeRunnable && mode != null) {
                if (mode == Mode.jiShi) {
                    // Counts ticks, not measured time, and the first tick runs right after play:
                    // play(0) gives 1000 at once and 2000 a second later.
                    timeLength += INTERVAL_TIME;
                    timeHandler.postDelayed(timeRunnable, INTERVAL_TIME);
                }
            }
        }
    };

    private Mode mode;

    public JiShiUtil(Mode mode) {
        this.mode = mode;
    }

    public void play(long startTime) {
        Log.info("play isStopTimeRunnable=" + isStopTimeRunnable + "; startTime=" + startTime);
        if (timeHandler != null && timeRunnable != null) {
            // Clears any pending tick so repeated play calls do not start a second loop.
            timeHandler.removeCallbacks(timeRunnable);
            // A negative start keeps the current length, so play(-1) after pause resumes.
            if (startTime >= 0) this.timeLength = startTime;
            isStopTimeRunnable = false;
            timeHandler.postDelayed(timeRunnable, 0);
        }
    }

    public void pause() {
        Log.info("pause isStopTimeRunnable=" + isStopTimeRunnable);
        isStopTimeRunnable = true;
        if (timeHandler != null && timeRunnable != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
    }

    public void stop() {
        Log.info("stop isStopTimeRunnable=" + isStopTimeRunnable);
        isStopTimeRunnable = true;
        this.timeLength = 0;
        if (timeHandler != null && timeRunnable != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
    }

    public long getTimeLength() {
        return timeLength;
    }

}
