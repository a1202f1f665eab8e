/*
 * Formats and parses dates as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" and turns a time into a
 * Chinese relative description. The ThreadLocal fields give each thread its own SimpleDateFormat,
 * created on that thread's first get. friendlyFormat and dateFormat both compare local midnights
 * obtained through getBegin, which round-trips a date through the two string formats.
 */
package com.cn95598.enterprise.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTimeUtils {
    public static String currentTime;
    public static String currentDay;
    public static Date date;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    //设置为线程安全
    private static final ThreadLocal<SimpleDateFormat> dateFormat3 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    //实时
    public static String getCurrentTime() {
        // Also stores the date and the formatted text in the public static fields, so they hold
        // the last value any caller produced.
        date = new Date(System.currentTimeMillis());
        currentTime = dateFormat.format(date);
        return currentTime;
    }

    //日
    public static String getCurrentDay() {
        date = new Date(System.currentTimeMillis());
        currentDay = dateFormat2.format(date);
        return currentDay;
    }

    public static Date getDate() {
        return new Date();
    }

    public static Calendar getCal() {
        return Calendar.getInstance();
    }

    public static String dateToStr(Date date) {
        // A null date gives null instead of an exception.
        return date != null ? dateFormat3.get().format(date) : null;
    }

    public static String timeToStr(Date date) {
        return date != null ? timeFormat.get().format(date) : null;
    }

    public static Date strToDate(String dateStr) {
        Date date = null;
        // Any parse failure, including text in another pattern, is printed and yields null.
        try {
            date = dateFormat3.get().parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date strToTime(String str) {
        Date date = null;
        try {
            date = timeFormat.get().parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String friendlyFormat(String str) {
        Date date = strToTime(str);
        // Unparseable input returns ":)" instead of a description.
        if (date == null)
            return ":)";
        Calendar cal = getCal();
        String curTime = new SimpleDateFormat("HH:mm:ss").format(date);
        String curDate = dateFormat3.get().format(cal.getTime());
        String paramDate = dateFormat3.get().format(date);
        if (curDate.equals(paramDate))
            return "今天" + curTime;
        // Both ends are truncated to local midnight, so any time of day three days back gives 3 *
        // 86,400,000 / 86,400,000 = 3 and returns "3天前"; more than 7 days back returns the plain
        // date.
        int dayDiffer = (int) ((getBegin(getDate()).getTime() - getBegin(date).getTime()) / (1000 * 60 * 60 * 24));//相差天数
        if (dayDiffer == 1)
            return "昨天 " + curTime;
        else if (dayDiffer == 2)
            return "前天 " + curTime;
        else if (dayDiffer <= 7)
            return dayDiffer + "天前";
        else
            return dateToStr(date);
    }

    /**
     * 获取指定日期的00:00:00, 即那天开始时刻
     */
    public static Date getBegin(Date date) {
        // For example an afternoon time becomes its day's text plus " 00:00:00", which parses back
        // to that day's local midnight.
        return strToTime(dateToStr(date) + " 00:00:00");
    }

    /*
     * 将时间戳转换为友好的时间描述
     */
    public static String dateFormat(long timemillis) {
        // Same rules as friendlyFormat, but starting from epoch milliseconds rather than parsed
        // text.
        Date date = new Date(timemillis);
        if (date == null)
            return ":)";
        Calendar cal = getCal();
        String curTime = new SimpleDateFormat("HH:mm:ss").format(date);
        String curDate = dateFormat3.get().format(cal.getTime());
        String paramDate = dateFormat3.get().format(date);
        if (curDate.equals(paramDate))
            return "今天" + curTime;
        int dayDiffer = (int) ((getBegin(getDate()).getTime() - getBegin(date).getTime()) / (1000 * 60 * 60 * 24));//相差天数
        if (dayDiffer == 1)
            return "昨天 " + curTime;
        else if (dayDiffer == 2)
            return "前天 " + curTime;
        else if (dayDiffer <= 7)
            return dayDiffer + "天前";
        else
            return dateToStr(date);
    }
}
