/*
 * Static helpers over Calendar, Android DateUtils and system settings: reading and formatting the
 * current time, changing the device time, date and time zone through AlarmManager, switching the
 * automatic time, automatic time zone and 12/24-hour settings, and laying out a month as a 6-by-7
 * grid. setTimeZone and the Settings writers check permissions through PermissionUtil first and
 * return false without writing when a check fails; setSysTime and setSysDate make no check. Months
 * are 1-based in getCurrentMonth, getDaysOfMonth and getDayOfMonthFormat but 0-based in
 * setSysDate, which passes its month straight to Calendar.MONTH.
 */
package com.dalsaria.lerad.util;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final String PERMISSION_SET_TIMEZONE = "android.permission.SET_TIME_ZONE";
    private static final String PERMISSION_WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    private static final String PERMISSION_WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";

    private DateUtil() {
    }

    /**
     *  获取指定时区的时间
     */
    public static String getZoneTime(String zone) {
        // HH:mm gives a 24-hour clock with no date; an ID TimeZone.getTimeZone does not recognise
        // falls back to GMT, so a mistyped zone silently yields GMT time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        TimeZone tz = TimeZone.getTimeZone(zone);
        dateFormat.setTimeZone(tz);
        return dateFormat.format(new Date());
    }

    public static String getFormatShowYear(Context context) {
        long now = System.currentTimeMillis();
        // Formats the current instant with the context's locale; the single flag decides which
        // parts appear, and the two methods below differ only in that flag.
        return DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String getFormatShowTime(Context context) {
        long now = System.currentTimeMillis();
        return DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getFormatShowDate(Context context) {
        long now = System.currentTimeMillis();
        return DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_DATE);
    }

    public static String getDefaultTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getDisplayName gives the long name in the default locale, not the zone ID, so this
        // result cannot be passed back to setTimeZone or getZoneTime.
        return tz.getDisplayName();
    }

    /**
     *  设置指定时区的时间
     */
    public static boolean setTimeZone(String zone, Context context) {
        boolean ret = false;
        if (PermissionUtil.hasPermission(context, PERMISSION_SET_TIMEZONE)) {
            Calendar c = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone(zone);
            // 设置c所在时区
            c.setTimeZone(tz);
            // 设置为默认时区
            TimeZone.setDefault(tz);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setTimeZone(zone);
            ret = true;
        }
        return ret;
    }

    /**
     *  设置时间
     */
    public static void setSysTime(Context context, int hour, int minute) {
        // Keeps today's date and replaces only hour and minute, zeroing seconds and milliseconds;
        // hour 14, minute 5 sets today at 14:05:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long value = c.getTimeInMillis();
        // The time is set only when its value in seconds fits a signed 32-bit int; otherwise
        // nothing happens and nothing is reported.
        if (value / 1000 < Integer.MAX_VALUE) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setTime(value);
        }
    }

    /**
     *  设置日期
     */
    public static void setSysDate(Context context, int year, int month, int day) {
        // month follows Calendar.MONTH, so January is 0, unlike getDaysOfMonth; the current time
        // of day is kept.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        long value = c.getTimeInMillis();
        if (value / 1000 < Integer.MAX_VALUE) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setTime(value);
        }
    }

    /**
     *  设置自动获取时间状态
     */
    public static boolean setAutoDateTime(Context context, boolean auto) {
        boolean ret = false;
        if (PermissionUtil.hasPermission(context, PERMISSION_WRITE_SETTINGS)
                && PermissionUtil.hasPermission(context, PERMISSION_WRITE_SECURE_SETTINGS)) {
            // Writes 1 for automatic and 0 for manual; the result is whether putInt stored it.
            ret = Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, (auto) ? 1 : 0);
        }
        return ret;
    }

    /**
     *  判断时间是否是自动获取的
     */
    public static boolean isDateTimeAuto(Context context) {
        boolean ret = false;
        try {
            int auto = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            // Any positive value counts as automatic; a missing setting lands in the catch and
            // reads as manual.
            if (auto > 0) {
                ret = true;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            // Don't care
        }
        return ret;
    }

    /**
     *  设置自动获取时区进行状态
     */
    public static boolean setAutoTimeZone(Context context, int auto) {
        boolean ret = false;
        if (PermissionUtil.hasPermission(context, PERMISSION_WRITE_SETTINGS)
                && PermissionUtil.hasPermission(context, PERMISSION_WRITE_SECURE_SETTINGS)) {
            // auto is stored unchanged, so the caller picks the value; isTimeZoneAuto treats any
            // positive value as on.
            ret = Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, auto);
        }
        return ret;
    }

    /**
     *  判断是否自动获取时区信息
     */
    public static boolean isTimeZoneAuto(Context context) {
        try {
            int autoValue = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
            if (autoValue > 0) {
                return true;
            }
            return false;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *  设置12小时制
     */
    public static boolean setTime12(Context context) {
        boolean ret = false;
        if (PermissionUtil.hasPermission(context, PERMISSION_WRITE_SETTINGS)
                && PermissionUtil.hasPermission(context, PERMISSION_WRITE_SECURE_SETTINGS)) {
            // isTime24 reads this same TIME_12_24 value through DateFormat.is24HourFormat.
            ret = Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        }
        return ret;
    }

    /**
     *  设置24小时制
     */
    public static boolean setTime24(Context context) {
        boolean ret = false;
        if (PermissionUtil.hasPermission(context, PERMISSION_WRITE_SETTINGS)
                && PermissionUtil.hasPermission(context, PERMISSION_WRITE_SECURE_SETTINGS)) {
            ret = Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        }
        return ret;
    }

    /**
     *  判断是否是24小时制
     */
    public static boolean isTime24(Context context) {
        // Follows TIME_12_24 when it is set, otherwise the locale's default.
        return DateFormat.is24HourFormat(context);
    }

    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to make January 1.
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        // Calendar numbering: 1 is Sunday through 7 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK);
    }


    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MINUTE);
    }

    public static int getSecond() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.SECOND);
    }

    /**
     * Fills 42 cells in week rows starting Sunday: leading cells take the previous month's last
     * days, then 1 up to this month's length, then the next month from 1. Example: a 30-day month
     * whose 1st is a Wednesday (DAY_OF_WEEK 4) after a 31-day month gives 3 leading cells 29, 30,
     * 31, then 1 to 30, then 1 to 9 in the last 9 cells.
     */
    public static int[][] getDayOfMonthFormat(int year, int month) {
        Calendar instance = Calendar.getInstance();
        // month is 1-based here and converted to Calendar's 0-based month; only DAY_OF_WEEK is
        // read from this calendar.
        instance.set(year, month - 1, 1);
        int[][] dayFormat = new int[6][7];
        int firstDayWeek = instance.get(Calendar.DAY_OF_WEEK);
        int currentDaysOfMonth = DateUtil.getDaysOfMonth(year, month);
        int preMonthDays = DateUtil.getLastDaysOfMonth(year, month);
        int day = 1;
        // Chosen so the leading cells end exactly on the previous month's last day: 31 - 4 + 2 =
        // 29 in the example above.
        int preDay = preMonthDays - firstDayWeek + 2;
        int nextDay = 1;
        for (int i = 0; i < dayFormat.length; i++) {
            for (int j = 0; j < dayFormat[i].length; j++) {
                if ((i == 0) && (j < firstDayWeek - 1)) {
                    dayFormat[i][j] = preDay + j;
                } else if (day <= currentDaysOfMonth){
                    dayFormat[i][j] = day;
                    day++;
                } else {
                    dayFormat[i][j] = nextDay;// 下一月份的天数
                    nextDay++;
                }
            }
        }
        return dayFormat;
    }

    public static int getLastDaysOfMonth(int year, int month) {
        int days = 0;
        // January looks back to December of the previous year.
        if (month == 1) {
            days = getDaysOfMonth(year - 1, 12);
        } else {
            days = getDaysOfMonth(year, month - 1);
        }
        return days;
    }

    /**
     * month is 1-based; anything outside 1 to 12 gives -1.
     */
    public static int getDaysOfMonth(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (isLeap(year)) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            default:
                days = -1;
                break;
        }
        return days;
    }

    public static boolean isLeap(int year) {
        // Gregorian rule: divisible by 4, except that a year divisible by 100 must also be
        // divisible by 400.
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: 3,723,000 ms is 3723 s, giving hours 1, minutes 2, days 0, so "1小时2分" or "1 hours
     * 2 minutes ". Under 60 s the minute part reads "< 1 分钟". Whole hours with zero minutes leave
     * the minute part out.
     */
    public static String getTimeFormat(long millis) {

        // Seconds are truncated and cast to int; minutes and hours wrap at 60 and 24 so the larger
        // unit carries the rest, while days have no cap.
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600 % 24;
        int days = totalSeconds / 86400;

        // Chinese or English wording is picked from the default locale's country, not its
        // language.
        if (isChina()) {

            return (days <= 0 ? "" : (days + "天"))
                    + (hours <= 0 ? "" : hours + "小时")
                    + (totalSeconds < 60 ? "< 1 分钟" : (minutes > 0 ? (minutes + "分")
                            : ""));

        } else {

            return (days <= 0 ? "" : (days + "days"))
                    + (hours <= 0 ? "" : hours + " hours ")
                    + (totalSeconds < 60 ? "< 1 minute" : (minutes > 0 ? (minutes + " minutes ")
                            : ""));
        }
    }

    private static boolean isChina() {

        Locale locale = Locale.getDefault();

        String country = locale.getCountry();

        // Only the country codes CN and TW select the Chinese wording.
        return "CN".equals(country) || "TW".equals(country);

    }


}
