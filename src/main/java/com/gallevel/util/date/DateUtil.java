/*
 * Static helpers that format, parse, compare and shift date-time strings using SimpleDateFormat
 * patterns. Most helpers use the device's default time zone, and only the getFormatTime overloads
 * pin GMT+8. Every method that parses with a formatter catches ParseException and falls back to
 * the current time or a fixed result, so bad input gives a plausible but wrong answer instead of
 * an error. Each call builds its own formatter and Calendar, so no state is shared between
 * methods.
 */
package com.gallevel.util.date;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Yields a 17-digit string with no separators: 4 year, 2 each for month, day, hour, minute and
     * second, then 3 for milliseconds.
     */
    public static final String DATETIME_PATTERN = "yyyyMMddHHmmssSSS";
    public static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_DATETIME_SPECIAL_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String DEFAULT_DATETIME_HM_PATTERN = "HH:mm";
    public static final String DEFAULT_DATEDETAIL_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Formats the current instant in GMT+8 whatever the device zone is; an invalid pattern makes
     * the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getFormatTime(String formatType) {
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(tz);
        return sdf.format(new Date());
    }

    /**
     * time1 是否早于 time2
     * @param time1 格式 H:mm
     */
    public static boolean compareTime(String time1, String time2) {
        // Parsing uses the device zone and a lenient formatter, so an hour of 25 rolls into the
        // next day and compares later than any 0-23 time; equal times give false.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_SPECIAL_PATTERN);
        Date dt1;
        Date dt2;
        try {
            // A fixed day is prepended so only the time of day is compared. If a parse fails, the
            // result is false.
            dt1 = sdf.parse("2012-11-13 " + time1);
            dt2 = sdf.parse("2012-11-13 " + time2);
        } catch (ParseException e) {
            Log.e("transform date error", e.getMessage());
            return false;
        }

        return dt1.before(dt2);
    }

    @Deprecated
    public static String getFormatTime(String formatType, String date) {
        // Parses date with formatType and keeps only the yyyy-MM-dd part; both steps use GMT+8.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);

        Date dt;
        try {
            // Parsed and formatted in GMT+8, so the day does not depend on the device's zone.
            dt = sdf.parse(date);
        } catch (ParseException e) {
            Log.e("format error", e.getMessage());
            // An unparseable input silently becomes today's date in GMT+8.
            dt = new Date();
        }

        SimpleDateFormat sdfTemp = new SimpleDateFormat(
                DEFAULT_DATE_PATTERN);
        sdfTemp.setTimeZone(tz);
        return sdfTemp.format(dt);
    }


    /**
     * 比较当前时间:格式"5:20"，"7:30"等等
     */
    public static boolean compareCurrentDate(String compareTime) {
        // Builds today's date in the device zone plus compareTime, for example "5:20" becomes
        // today's date followed by " 5:20"; the result is true once the current moment is past
        // that minute.
        SimpleDateFormat sdfTemp =  new SimpleDateFormat(DEFAULT_DATE_PATTERN);

        Date currentDate = new Date();

        if (null == compareTime || compareTime.trim().length() == 0) {
            return false;
        }

        // A one-digit hour such as "5" still parses, because SimpleDateFormat ignores the HH
        // letter count when a separator follows.
        String desti_date = sdfTemp.format(currentDate) + " " + compareTime;

        boolean result = false;

        sdfTemp =  new SimpleDateFormat(DEFAULT_DATETIME_SPECIAL_PATTERN);
        Date compareDate = null;
        try {
            compareDate = sdfTemp.parse(desti_date);
            result = currentDate.after(compareDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * compareTime 是否晚于 currTime，两者均按 pattern 解析
     */
    public static boolean compareDate(String pattern, String currTime, String compareTime) {
        // Both strings use the same pattern; the result is true only when compareTime is strictly
        // later, and a failure to parse either string gives false.
        SimpleDateFormat sdfTemp =  new SimpleDateFormat(pattern);

        boolean result = false;
        try {
            Date compareDate = sdfTemp.parse(compareTime);
            Date currDate = sdfTemp.parse(currTime);

            result = compareDate.after(currDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * compareTime与现在比较
     */
    public static boolean compareNow(String pattern, String compareTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date now = new Date();

        Date dt;
        try {
            dt = sdf.parse(compareTime);
        } catch (ParseException e) {
            Log.e("date parse exception:",  e.getMessage());
            // This fallback is created after now, so now.after(dt) is false and an unparseable
            // input always yields false.
            dt = new Date();
        }

        return now.after(dt);
    }


    /**
     * Returns the milliseconds from now until "H:mm" or "H" today in the device zone, and the
     * result is negative once that time has passed. Null or blank input gives 60000, and
     * non-numeric parts throw NumberFormatException.
     */
    public static long calcuteLengthOfTime(String compareTime) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // The fresh instance keeps the current seconds and milliseconds. For example, at
        // 14:00:30.5, "15:30" gives about 5,400,000 ms (90 minutes).
        calendar = Calendar.getInstance();
        long compare = now;
        if (null == compareTime || "".equals(compareTime.trim())) {
            return 60*1000;
        }
        String split[] = compareTime.split(":");
        if (split.length == 2) {
            calendar.set(Calendar.HOUR_OF_DAY,
                    Integer.valueOf(split[0]).intValue());
            calendar.set(Calendar.MINUTE, Integer.valueOf(split[1]).intValue());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY,
                    Integer.valueOf(split[0]).intValue());
            calendar.set(Calendar.MINUTE, 0);
        }

        compare = calendar.getTimeInMillis();

        return compare - now;
    }

    /**
     * Returns compare minus current after parsing both with pattern; any parse failure gives
     * 60000.
     */
    public static long calcuteLengthOfTime(String pattern, String current, String compare) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        long now;
        try {
            calendar.setTime(sdf.parse(current));
            now = calendar.getTimeInMillis();
            calendar.setTime(sdf.parse(compare));
            long compareMil = calendar.getTimeInMillis();
            return compareMil - now;
        } catch (ParseException e) {
            Log.e("ParseException:", e.getMessage());
        }

        return 60*1000;
    }

    /**
     * @param field 分钟计算为Calendar.MINUTE,天计算为Calendar.DATE
     */
    public static String addDay(String formatType, String addDate, int field, int addValue) {
        // Adds addValue units of the Calendar field, negative to subtract, and reformats with the
        // same pattern; an unparseable addDate counts from now.
        SimpleDateFormat sdfTemp = new SimpleDateFormat(formatType);
        Date dt;
        try {
            dt = sdfTemp.parse(addDate);
        } catch (ParseException e) {
            Log.e("parse exception:", e.getMessage());
            dt = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        calendar.add(field, addValue);

        return sdfTemp.format(calendar.getTime());
    }

    /**
     *  yyyy-MM-dd HH:mm 转出 22:32
     */
    public static String getTimeFromDateTime(String dateTime) {
        // Keeps only HH:mm from a yyyy-MM-dd HH:mm string; a failed parse returns the current time
        // of day.
        SimpleDateFormat sdf = new SimpleDateFormat(
                DEFAULT_DATETIME_SPECIAL_PATTERN);
        Date dt;
        try {
            dt = sdf.parse(dateTime);
        } catch (ParseException e) {
            Log.e("date parse exception:", e.getMessage());
            dt = new Date();
        }

        SimpleDateFormat sdfTemp = new SimpleDateFormat(
                DEFAULT_DATETIME_HM_PATTERN);

        return sdfTemp.format(dt);
    }

    public static String formatDateTime(String dateTime) {
        // Day of month without padding, then 日, then HH:mm: day 5 at 08:03 gives "5日08:03". The
        // result is also printed to standard output.
        SimpleDateFormat sdf = new SimpleDateFormat(
                DEFAULT_DATETIME_SPECIAL_PATTERN);
        Date dt;
        try {
            dt = sdf.parse(dateTime);
        } catch (ParseException e) {
            Log.e("date parse exception:", e.getMessage());
            dt = new Date();
        }

        SimpleDateFormat sdfTemp = new SimpleDateFormat(
                DEFAULT_DATETIME_HM_PATTERN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String timeStr = sdfTemp.format(dt);
        System.out.println(day +"日"+ timeStr);
        return day +"日"+ timeStr;
    }

}
