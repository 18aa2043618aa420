/*
 * Measures live play time by summing the wall-clock gaps between progress callbacks. It sends a
 * heartbeat whenever the accumulated time reaches a new multiple of the configured heart interval.
 */
package com.nornezo.log_service.statistic;

import com.nornezo.log_service.model.PlayInfo;

public class LivePlayStatistic extends PlayStatistic {

    private long mLastTimeMs = -1;

    public LivePlayStatistic(PlayInfo playInfo, String beginArg, String endArg) {
        super(playInfo, beginArg, endArg);
    }

    @Override
    public void onProgress(int position, int duration, int percent) {
        long tempTimeMs = System.currentTimeMillis();
        // The first callback after creation or after clearRealPlayTime only records a timestamp.
        // Later callbacks add the elapsed gap, and a clock that moved backwards adds nothing.
        if(mLastTimeMs > 0) {
            if(tempTimeMs > mLastTimeMs)
                mRealPlayTimeMs += (tempTimeMs - mLastTimeMs);
        }

        if(LogStatistic.getInstance().getConfig().isPlayHeartEnable()) {
            // For example, with an interval of 60000 and 130000 ms of play, count is 2. If the
            // stored count was 1, one heartbeat is sent and 2 is stored. At most one heartbeat
            // goes out per callback, even when several multiples were passed.
            long count = mRealPlayTimeMs/LogStatistic.getInstance().getConfig().getPlay_heart_time();
            if(count > mHeartPlayCount) {
                mHeartPlayCount = count;
                wasu_heart();
            }
        }

        mLastTimeMs = tempTimeMs;
        mDuration = duration;
        mLastPosition = position;
    }

    @Override
    public void clearRealPlayTime() {
        super.clearRealPlayTime();
        mLastTimeMs = -1;
    }

}
