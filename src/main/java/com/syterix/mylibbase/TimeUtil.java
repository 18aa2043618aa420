package com.syterix.mylibbase;

/**
 * Clock helpers. aquaCurrentTimeMillis is the local clock moved by the offset learned from the
 * AquaPaaS server's server_time (aquaTimeSynchronization); before any sync it is the local clock.
 */
public class TimeUtil {

    /** server time minus local time, in ms, at the last synchronization */
    private static volatile long aquaTimeOffset = 0;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void aquaTimeSynchronization(long serverTimeMillis) {
        if (serverTimeMillis > 0) {
            aquaTimeOffset = serverTimeMillis - System.currentTimeMillis();
        }
    }

    public static long aquaCurrentTimeMillis() {
        return System.currentTimeMillis() + aquaTimeOffset;
    }
}
