/*
 * Tracks one playback session's timing from player callbacks and turns it into playbegin,
 * playheart and playend log records uploaded through LogStatistic. Prepare, seek and buffer
 * callbacks come in begin/end pairs whose wall-clock gaps are summed, while onProgress builds an
 * estimate of time actually played and fires heartbeats from it. onPrepareComplete, or a surface
 * re-created after destruction, sends playbegin, which stamps a new mark_id and zeroes every
 * counter. Stop, completion, error or surface destruction send at most one playend per playbegin,
 * then zero the counters again.
 */
package com.nornezo.log_service.statistic;

import android.text.TextUtils;

import com.nornezo.log_service.model.PlayInfo;
import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.model.Log;

public class PlayStatistic {

    /**
     * Last duration passed to onProgress; written to playend.
     */
    protected long mDuration;
    /**
     * Estimated milliseconds actually played since the last counter reset; heartbeats are derived
     * from it.
     */
    protected long mRealPlayTimeMs;
    /**
     * A begin time of 0 means no interval is open; the matching end handler checks this before
     * adding a gap.
     */
    private long bufferBeginTime = 0;
    private long bufferEndTime = 0;
    private long bufferTotalTime = 0;
    private int bufferTimes = 0;

    private long seekBeginTime = 0;
    private long seekEndTime = 0;
    private long seekTotalTime = 0;
    private int seekTimes = 0;

    private long prepareBeginTime = 0;
    private long prepareEndTime = 0;
    private long prepareTotalTime = 0;

    private int pauseTimes = 0;
    private boolean isPlayStarted = false;
    private boolean isSurfaceDestroyed = false;

    /**
     * -1 means no baseline position yet, so the next onProgress takes its first-sample branch.
     */
    protected long mLastPosition = -1;
    /**
     * Number of heartbeat periods already reported for this session.
     */
    protected long mHeartPlayCount = 0;
    /**
     * Time of the last uploaded playend, used by the 200 ms filter in sendPlayEnd.
     */
    private long sendPlayDataTime = 0;

    PlayInfo mPlayInfo;//可以将影片数据更新到此处进行播放记录
    String mBeginArgs;
    String mEndArgs;

    public PlayStatistic(PlayInfo info, String beginArg, String endArg) {
        mPlayInfo = info;
        mBeginArgs = beginArg;
        mEndArgs = endArg;
    }

    public void updatePlayInfo(PlayInfo update) {
        mPlayInfo = update;
    }

    public void updatePlayBeginArgs(String beginArgs) {
        mBeginArgs = beginArgs;
    }

    public void updatePlayEndArgs(String endArgs) {
        mEndArgs = endArgs;
    }

    /**
     * Set to the current time at each playbegin and sent as mark_id on begin, heartbeat and end
     * logs, linking them to one session.
     */
    long mCurrectMarkid;

    public long getRealPlayTimeMs() {
        return mRealPlayTimeMs;
    }

    public long getLastPosition() {
        return mLastPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    public void onPreparing() {
        prepareBeginTime = System.currentTimeMillis();
        SLSLog.logInfo("prepareBegin z0=" + prepareBeginTime);
    }

    public void onPrepareComplete() {
        prepareEndTime = System.currentTimeMillis();
        // With no preceding onPreparing (begin is 0) or a non-positive gap, the interval is logged
        // as lost and not added.
        if (prepareBeginTime != 0 && prepareEndTime - prepareBeginTime > 0) {
            prepareTotalTime += prepareEndTime - prepareBeginTime;
        } else {
            SLSLog.logError("prepare 统计丢失一次");
        }
        SLSLog.logInfo("prepareEnd (z1-z0)=" + (prepareEndTime - prepareBeginTime) + ",zt=" + prepareTotalTime);
        prepareBeginTime = 0;
        // Completing preparation is what opens a session; note that sendPlaybegin zeroes
        // prepareTotalTime right after it was summed.
        sendPlaybegin();
    }

    public void onSeeking() {
        seekBeginTime = System.currentTimeMillis();
        SLSLog.logInfo("seekBegin s0=" + seekBeginTime);
    }

    public void onSeekComplete() {
        // The seek is counted even when its duration is dropped below.
        seekTimes++;
        seekEndTime = System.currentTimeMillis();
        if (seekBeginTime != 0 && seekEndTime > seekBeginTime) {
            seekTotalTime += seekEndTime - seekBeginTime;
        } else {
            SLSLog.logError("seek 统计丢失一次");
        }
        SLSLog.logInfo("seekEnd (s1-s0)=" + (seekEndTime - seekBeginTime) + ",st=" + seekTotalTime);
        seekBeginTime = 0;
        // Clearing the baseline keeps the position jump from counting as played time; the next
        // progress sample is treated as a first sample.
        mLastPosition = -1;
    }

    public void onBuffering() {
        bufferBeginTime = System.currentTimeMillis();
        SLSLog.logInfo("bufferBegin b0=" + bufferBeginTime);
    }

    //需要对buffer的时间进行过滤，如果过长则说明有打点丢失，放弃计算，防止其他影响结果
    public void onBufferEnd() {
        bufferTimes++;
        bufferEndTime = System.currentTimeMillis();
        if (bufferBeginTime != 0) {
            long bufferTime = bufferEndTime - bufferBeginTime;
            // A gap over one hour or a negative one adds 0, though bufferTimes was already
            // incremented.
            if (bufferTime > 3600000 || bufferTime < 0) {
                bufferTime = 0;
            }
            bufferTotalTime += bufferTime;
        } else {
            SLSLog.logError("buffer 统计丢失一次");
        }
        SLSLog.logInfo("bufferEnd (b1-b0)=" + (bufferEndTime - bufferBeginTime) + ",bt=" + bufferTotalTime);
        bufferBeginTime = 0;
    }

    public void onPause() {
        pauseTimes++;
        SLSLog.logInfo("onPause");
    }

    public void onStart() {
        SLSLog.logInfo("onStart");
    }

    public void onResume() {
        SLSLog.logInfo("onResume");
    }

    public void onProgress(int current, int duration, int buffer) {
        // First sample after a reset: current 800 adds 800 as time played from the start; current
        // 3000 or 0 adds a flat 500.
        if (mLastPosition < 0) {
            mLastPosition = current;
            if ((current >= 1500) || (current <= 0)) {
                mRealPlayTimeMs += 500;
            } else {
                mRealPlayTimeMs += mLastPosition;
            }
        } else if (mLastPosition > current) {
            mLastPosition = current;
            mRealPlayTimeMs += 1000;
        } else {
            // Normal tick, e.g. 800 to 1800 adds 1000; a jump from 800 to 9800 gives 9000, over
            // 5000, so only 1000 is added.
            long inteval = current - mLastPosition;
            if (inteval > 5000) {
                inteval = 1000;
            }
            mRealPlayTimeMs += inteval;
            mLastPosition = current;
        }
        //计算心跳
        if (LogStatistic.getInstance().getConfig().isPlayHeartEnable()) {
            // E.g. heart time 60000 and real time 125000 give nextCount 2; with mHeartPlayCount at
            // 1, one heartbeat goes out and the count becomes 2. Crossing several periods at once
            // still sends only one heartbeat.
            long nextCount = mRealPlayTimeMs / LogStatistic.getInstance().getConfig().getPlay_heart_time();
            if (nextCount > mHeartPlayCount) {
                mHeartPlayCount = nextCount;
                wasu_heart();
            }
        }
        mDuration = duration;
    }

    public void onStop() {
        // End reason 0; completion sends 1 and error sends 3.
        sendPlayEnd(0);
    }

    public void onCompletion() {
        sendPlayEnd(1);
    }

    //有错误，播放结束
    public void onError(int arg1, String messge) {
        sendPlayEnd(3);
    }

    //surface控件回收后重新创建，则重新发送播放开始
    public void onSurfaceCreated() {
        // Only acts after a destroy, so the first creation sends nothing and the begin comes from
        // prepare instead.
        if (isSurfaceDestroyed) {
            isSurfaceDestroyed = false;
            sendPlaybegin();
            SLSLog.logInfo("SurfaceCreated reCreated, send play");
        }
    }

    //surface控件回收了，则认为播放结束了
    public void onSurfaceDestroyed() {
        // Sends playend only if a playbegin has not already been ended.
        if (isPlayStarted) {
            SLSLog.logInfo("SurfaceCreated Destroyed, send end");
            sendPlayEnd(0);
        }
        // Set after the playend, whose counter reset clears it.
        isSurfaceDestroyed = true;
    }

    public void sendPlaybegin() {
        // Mark id and started flag are set first; clearRealPlayTime does not touch them but zeroes
        // all counters, so the begin log carries none.
        mCurrectMarkid = System.currentTimeMillis();
        isPlayStarted = true;
        clearRealPlayTime();
        Log log = addPlayBeginParam();
        log.PutContent("event_name", "playbegin");
        LogStatistic.getInstance().uploadLog(log);
    }

    public void sendPlayEnd(int reson) {
        // Guarantees at most one playend per playbegin; repeated stop paths return here.
        if (!isPlayStarted) {
            SLSLog.logError("没有播放开始，跳过播放结束发送");
            return;
        }
        isPlayStarted = false;
        Log log = addPlayEndParam();
        log.PutContent("event_name", "playend");
        log.PutContent("end_reason", "" + reson);
        //多个地方有停止播放操作，这里需要过滤掉时间间隔过近的相关操作，200毫秒以内只发送一次
        if (System.currentTimeMillis() - sendPlayDataTime > 200) {
            sendPlayDataTime = System.currentTimeMillis();
            LogStatistic.getInstance().uploadLog(log);
        }
        clearRealPlayTime();
    }

    // 心跳
    protected void wasu_heart() {
        // Heartbeats use empty extra args and carry no play info or previous-page fields.
        Log log = LogStatistic.getInstance().getCommonArgs("");
        log.PutContent("event_name", "playheart");
        log.PutContent("mark_id", "" + mCurrectMarkid);
        LogStatistic.getInstance().uploadLog(log);
    }

    private Log addPlayBeginParam() {
        Log log = LogStatistic.getInstance().getCommonArgs(mBeginArgs);
        log.PutContent("mark_id", "" + mCurrectMarkid);
        // The play info may return a different Log instance, which replaces the local one.
        if (mPlayInfo != null) {
            log = mPlayInfo.updateLogWithPlayInfo(log);
        }
        return addPreParam(log);
    }

    private Log addPlayEndParam() {
        Log log = LogStatistic.getInstance().getCommonArgs(mEndArgs);
        log.PutContent("current_position", "" + mLastPosition);
        log.PutContent("real_play_time", "" + mRealPlayTimeMs);
        log.PutContent("duration", "" + mDuration);
        log.PutContent("mark_id", "" + mCurrectMarkid);
        log.PutContent("bt", "" + bufferTotalTime);
        log.PutContent("b_times", "" + bufferTimes);
        log.PutContent("s_times", "" + seekTimes);
        if (mPlayInfo != null) {
            log = mPlayInfo.updateLogWithPlayInfo(log);
        }
        return addPreParam(log);
    }

    private Log addPreParam(Log log) {
        // A null log from getCommonArgs passes through as null.
        if (log == null) {
            return log;
        }
        String pre_page_name = LogStatistic.getInstance().getPre_page_name();
        String pre_page_type = LogStatistic.getInstance().getPre_page_type();
        String pre_page_id = LogStatistic.getInstance().getPre_page_id();
        String pre_cat_name = LogStatistic.getInstance().getPre_cat_name();
        // Null or empty previous-page values are left out rather than written as empty fields.
        if (!TextUtils.isEmpty(pre_page_name)) {
            log.PutContent("pre_page_name", pre_page_name);
        }
        if (!TextUtils.isEmpty(pre_page_type)) {
            log.PutContent("pre_page_type", pre_page_type);
        }
        if (!TextUtils.isEmpty(pre_page_id)) {
            log.PutContent("pre_page_id", pre_page_id);
        }
        if (!TextUtils.isEmpty(pre_cat_name)) {
            log.PutContent("pre_cat_name", pre_cat_name);
        }
        return log;
    }

    /**
     * Also clears the surface-destroyed flag, so onSurfaceDestroyed must set it after calling
     * sendPlayEnd.
     */
    public void clearRealPlayTime() {
        isSurfaceDestroyed = false;
        mLastPosition = -1;
        mRealPlayTimeMs = 0;
        mHeartPlayCount = 0;
        mDuration = 0;
        pauseTimes = 0;
        bufferBeginTime = 0;
        bufferEndTime = 0;
        bufferTotalTime = 0;
        bufferTimes = 0;
        seekBeginTime = 0;
        seekEndTime = 0;
        seekTotalTime = 0;
        seekTimes = 0;
        prepareBeginTime = 0;
        prepareEndTime = 0;
        prepareTotalTime = 0;
    }
}
