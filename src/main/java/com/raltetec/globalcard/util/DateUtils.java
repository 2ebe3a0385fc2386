/*
 * Shared date patterns and formatters, plus helpers that turn a compact timestamp into epoch
 * milliseconds, format the current time, and re-express a time string from UTC in the device's
 * default time zone. Formatters built without a locale use the default locale.
 */
package com.raltetec.globalcard.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private final static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private final static SimpleDateFormat chineseMonthFormat = new SimpleDateFormat("yyyy年M月");
    private final static String[] chineseMonthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
        "十月", "十一月", "十二月", };

    public static SimpleDateFormat chinaTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    public static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static String minutePattern = "MM-dd HH:mm";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm";

    /**
     * Description: 将“yyyyMMddHHmmss”格式的字符串转换成long
     * 
     * @param dateTime :"yyyyMMddHHmmss"格式的字符串
     */
    public static long parseTimestamp(String dateTime) {
        long l = 0;
        try {
            // A fresh formatter is built on each call and parses in the default time zone. Null or
            // malformed input raises an exception, and the caught exception makes the result 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            l = sdf.parse(dateTime).getTime();
        } catch (Exception e) {
            l = 0;
        }
        return l;
    }

    /**
     * 获取当前时间
     */
    public static String currentDateTime() {
        Long timestamp = System.currentTimeMillis();
        // Seconds precision, in the default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timestamp));
    }

    /**
     * 将 UTC 时间转成本地时区时间
     * @param serverDateTime 时间字符串
     * @param from 原格式
     * @param to 目标格式
     * @return 转换后的时间，解析失败时返回原字符串
     */
    public static String convertTimeZone(String serverDateTime, String from, String to) {

        SimpleDateFormat fromFormat = new SimpleDateFormat(from);
        // 不属于本地时区 默认是 UTC
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // The input is read as UTC whatever the device time zone is.
        fromFormat.setTimeZone(utc);

        String result = "";

        Date date = null;
        try {
            // A null input raises NullPointerException here, which is not caught and so reaches
            // the caller.
            date = fromFormat.parse(serverDateTime);
        } catch (ParseException pe) {
            pe.printStackTrace();
            // On a parse failure the input comes back unchanged, so the output alone does not tell
            // success from failure.
            return serverDateTime;
        }

        SimpleDateFormat toFormat = new SimpleDateFormat(to);
        // 时间转成本地默认时区
        TimeZone timeZone = TimeZone.getDefault();
        toFormat.setTimeZone(timeZone);

        // DateFormat.format accepts a Number, so the epoch-millisecond Long is formatted in the
        // default time zone.
        result = toFormat.format(date.getTime());

        return result;
    }

}
