/*
 * Date helpers built on SimpleDateFormat and Calendar, using the device's default locale and time
 * zone. reformat parses text with one pattern and writes it back with another. The current date
 * and time come from a fresh Calendar on each call, and setDayDataList refills a day picker's list
 * for a given month.
 */
package com.velvelix.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具：时间戳与文本互转、几种显示格式、当前年月日时分，以及日期选择轮的天数
 */
public class DateUtils {

    /**
     * 时间戳（毫秒）按格式转成文本
     */
    public static String formatDate(long time, String format) {
        // A new formatter is made per call, so concurrent callers share no formatter state.
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * 按格式解析文本，返回时间戳（毫秒）；解析不了返回 0
     */
    public static long formatStr(String str, String format) {
        try {
            return new SimpleDateFormat(format).parse(str).getTime();
        } catch (ParseException e) {
            // A result of 0 cannot be told apart from the epoch instant itself.
            return 0;
        }
    }

    /**
     * 发布、评论时间：yyyy-MM-dd HH:mm
     */
    public static String formatStr_Type05(String str, String format) {
        return reformat(str, format, "yyyy-MM-dd HH:mm");
    }

    /**
     * 活动起止时间：MM-dd HH:mm
     */
    public static String formatStr_Type06(String str, String format) {
        return reformat(str, format, "MM-dd HH:mm");
    }

    /**
     * 集合时间：yyyy.MM.dd HH:mm
     */
    public static String formatStr_Type07(String str, String format) {
        return reformat(str, format, "yyyy.MM.dd HH:mm");
    }

    /**
     * 把 format 格式的文本改成 newFormat 格式；解析不了时原样返回
     */
    private static String reformat(String str, String format, String newFormat) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over into the next unit
            // instead of failing.
            return new SimpleDateFormat(newFormat).format(new SimpleDateFormat(format).parse(str));
        } catch (ParseException e) {
            return str;
        }
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，从 0 开始（0 为一月），即月份选择轮上的位置
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 当前是本月第几天，从 1 开始
     */
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * 本月的天数
     */
    public static int getDayNum() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 把天数列表改成 year 年 month 月（月份从 1 开始，即月份轮上的文字）的 "1" 到最后一天
     */
    public static void setDayDataList(List<String> dayList, int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the time of day and other current fields, so only the given year
        // and month decide the result.
        calendar.clear();
        // Calendar months start at 0, hence month - 1: passing 2 asks for February.
        calendar.set(year, month - 1, 1);
        // For example, February of a leap year gives 29, so the list becomes "1" to "29".
        int dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayList.clear();
        for (int i = 1; i <= dayNum; i++) {
            dayList.add(i + "");
        }
    }
}
