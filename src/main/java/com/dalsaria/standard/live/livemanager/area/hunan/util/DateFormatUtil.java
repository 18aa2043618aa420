package com.dalsaria.standard.live.livemanager.area.hunan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the HuNan SDK (yyyyMMdd days, yyyyMMddHHmmss times) and of the API host.
 */
public class DateFormatUtil {

    private static String format(String pattern, long timeMill) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMill));
    }

    /**
     * The day of a time, as the API host's baseconfig takes it: 2024-10-01.
     */
    public static String getYearMonthDay(long timeMill) {
        return format("yyyy-MM-dd", timeMill);
    }

    /**
     * The day of a time, as the SDK's guide takes it: 20241001.
     */
    public static String getYearMonthDayByPhp(long timeSeconds) {
        // a PHP time, in seconds (the guide's days come from the config as btime/etime seconds)
        return format("yyyyMMdd", timeSeconds * 1000L);
    }

    /**
     * A time as the SDK's play address takes it: 20241001203000.
     */
    public static String getFullYear(long timeMill) {
        return format("yyyyMMddHHmmss", timeMill);
    }

    /**
     * Reads a day followed by its time, 20241001 + 203000, to ms.
     */
    public static long parseDayAndTime(String dayAndTime) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(dayAndTime).getTime();
    }

    /**
     * A duration in ms as H:mm:ss, or mm:ss under an hour.
     */
    public static String formatDuration(long durationMill) {
        long seconds = Math.max(0, durationMill / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }
}
