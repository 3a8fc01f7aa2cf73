/*
 * Small static helpers for time values: turning seconds since the epoch into a Date, naming the
 * weekday of a Calendar in Chinese, and formatting the current moment as text. The methods share
 * no state, and the one date formatter is built inside its call.
 */
package com.vellevan.ewalking.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * 输入秒数，转换成时间
     */
    public static Date getDateFromSeconds(long seconds) {
        // The multiplication is done in long arithmetic, so 1,700,000,000 seconds gives
        // 1,700,000,000,000 ms without int overflow.
        long millis = seconds * 1000;
        return new Date(millis);
    }

    /**
     * 输入Calendar，根据输入时间，确定时间是星期几
     */
    public static String getWeekStringFromDate(Calendar calendar) {
        String weekOfDayString = null;
        int weekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekOfDay) {
            case Calendar.SUNDAY:
                weekOfDayString = "星期日";
                break;
            case Calendar.MONDAY:
                weekOfDayString = "星期一";
                break;
            case Calendar.TUESDAY:
                weekOfDayString = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekOfDayString = "星期三";
                break;
            case Calendar.THURSDAY:
                weekOfDayString = "星期四";
                break;
            case Calendar.FRIDAY:
                weekOfDayString = "星期五";
                break;
            case Calendar.SATURDAY:
                weekOfDayString = "星期六";
                break;

        }
        return weekOfDayString;
    }

    /**
     * 获取当前时间
     * 
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        // Uses the default locale and time zone, and builds a new formatter on each call, because
        // SimpleDateFormat is not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

}
