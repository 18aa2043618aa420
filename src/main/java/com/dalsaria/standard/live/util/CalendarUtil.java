/*
 * Converts millisecond timestamps and Dates into zero-padded date and time strings in the default
 * time zone, compares two instants by calendar day, and shifts times to UTC text. Every field read
 * goes through getCalendarFiled, which builds a fresh Calendar per call. The UTC path formats,
 * reparses, then subtracts the zone and daylight offsets before formatting again.
 */
package com.dalsaria.standard.live.util;

import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.xlog.XLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Calendar工具类
public class CalendarUtil {

    private static final String TAG = CalendarUtil.class.getSimpleName();

    /**
     * filed is a Calendar field constant such as Calendar.HOUR_OF_DAY; the value comes from a new
     * default-zone Calendar set to date.
     */
    public static int getCalendarFiled(Date date, int filed) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(filed);
    }

    /**
     * @param currentTimeMill 获取毫秒的格式化
     * @return HH:mm
     */
    public static String getHourMinute(long currentTimeMill) {
        Date date = new Date(currentTimeMill);
        int hour = getCalendarFiled(date, Calendar.HOUR_OF_DAY);
        int minute = getCalendarFiled(date, Calendar.MINUTE);
        // Pads single digits so hour 9 and minute 5 become 09:05; values of 10 and up are used as
        // they are.
        String hh = hour <= 9 ? "0" + hour : hour + "";
        String mm = minute <= 9 ? "0" + minute : minute + "";
        String result = hh + ":" + mm;
        XLog.i(TAG, result + "  " + currentTimeMill);
        return result;
    }

    /**
     * @param currentTimeMill 获取毫秒的格式化
     * @return HH:mm:ss
     */
    public static String getHourMinuteSecond(long currentTimeMill) {
        Date date = new Date(currentTimeMill);
        int hour = getCalendarFiled(date, Calendar.HOUR_OF_DAY);
        int minute = getCalendarFiled(date, Calendar.MINUTE);
        int second = getCalendarFiled(date, Calendar.SECOND);
        String hh = hour <= 9 ? "0" + hour : hour + "";
        String mm = minute <= 9 ? "0" + minute : minute + "";
        String ss = second <= 9 ? "0" + second : second + "";
        String result = hh + ":" + mm + ":" + ss;
        XLog.i(TAG, result + "  " + currentTimeMill);
        return result;
    }

    /**
     * @param currentTimeMill 获取毫秒的格式化
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getFullYearTime(long currentTimeMill) {
        Date date = new Date(currentTimeMill);
        int year = getCalendarFiled(date, Calendar.YEAR);
        // Calendar months start at 0, so January reads 0 and is shown as 01 after the +1.
        int month = getCalendarFiled(date, Calendar.MONTH) + 1;
        int day = getCalendarFiled(date, Calendar.DAY_OF_MONTH);


        int hour = getCalendarFiled(date, Calendar.HOUR_OF_DAY);
        int minute = getCalendarFiled(date, Calendar.MINUTE);
        int second = getCalendarFiled(date, Calendar.SECOND);

        // Only years 0 to 9 get a leading zero; a four-digit year passes through unchanged.
        String yearS = year <= 9 ? "0" + year : year + "";
        String monthS = month <= 9 ? "0" + month : month + "";
        String dayS = day <= 9 ? "0" + day : day + "";

        String hh = hour <= 9 ? "0" + hour : hour + "";
        String mm = minute <= 9 ? "0" + minute : minute + "";
        String ss = second <= 9 ? "0" + second : second + "";

        String result = yearS + "-" + monthS + "-" + dayS + " " + hh + ":" + mm + ":" + ss;
        XLog.i(TAG, result + "  " + currentTimeMill);
        return result;
    }

    /**
     * @param currentTimeMill 获取毫秒的格式化
     * @return yyyy-MM-dd
     */
    public static String getFullYear(long currentTimeMill) {
        Date date = new Date(currentTimeMill);
        int year = getCalendarFiled(date, Calendar.YEAR);
        int month = getCalendarFiled(date, Calendar.MONTH) + 1;
        int day = getCalendarFiled(date, Calendar.DAY_OF_MONTH);

        String yearS = year <= 9 ? "0" + year : year + "";
        String monthS = month <= 9 ? "0" + month : month + "";
        String dayS = day <= 9 ? "0" + day : day + "";

        // Same padding rules as getFullYearTime, without the time part.
        String result = yearS + "-" + monthS + "-" + dayS;
        XLog.i(TAG, result + "  " + currentTimeMill);
        return result;
    }

    /**
     * 判断两个日期是否为同一天
     */
    public static boolean isSameDay(long date, long dDate2) {
        Date date1 = new Date(date);
        Date date2 = new Date(dDate2);
        return isSameDay(date1, date2);
    }

    /**
     * 判断两个日期是否为同一天，任一为null时返回false
     */
    public static boolean isSameDay(Date date, Date date2) {
        // A null on either side yields false; otherwise only year, month and day of month are
        // compared, so two instants an hour apart across midnight count as different days.
        if (date != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date2);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date);
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    public static String getDate(long time) {
        String date = "";
        try {
            // A new formatter per call; any formatting failure leaves the empty string as the
            // result.
            SimpleDateFormat sdrDate = new SimpleDateFormat("yyyyMMdd");
            date = sdrDate.format(new Date(time));
        } catch (Exception e) {

        }
        return date;
    }


    //将时间戳转为UTC时间字符串
    public static String getUtcTimeFromTimestamp(long timestamp) {
        String res = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Zero is treated as no time and returns an empty string rather than the epoch.
        if (timestamp == 0) {
            return res;
        } else {
            try {

                // Formatting and then parsing through the second-precision pattern drops the
                // milliseconds before the UTC shift.
                Date date = sdf.parse(sdf.format(timestamp));
                return getUTCTimeStr(date, "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the parse fails, returning the empty string.
        return res;
    }

    /*
     * 得到 UTC时间，类型为字符串，pattern为空时格式为"yyyyMMdd'T'HHmmss'Z'"
     * 如果获取失败，返回null
     */
    public static String getUTCTimeStr(final Date date, String pattern) {
        // An empty pattern falls back to the compact basic form with a literal T and Z.
        if (TextUtil.isEmpty(pattern)) {
            pattern = "yyyyMMdd'T'HHmmss'Z'";
        }
        DateFormat utcFormat = new SimpleDateFormat(pattern);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // ZONE_OFFSET and DST_OFFSET are in milliseconds; in a zone at UTC+8 without daylight
        // saving the sum is 28,800,000, so a local 20:00 moves back to 12:00.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        // The formatter still uses the default zone, so the shifted Date prints the UTC wall-clock
        // time.
        final Date dateUTC = cal.getTime();

        String utcTimeStr = null;
        try {
            utcTimeStr = utcFormat.format(dateUTC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when format throws.
        return utcTimeStr;
    }

}
