package org.ixnozo.blackboard.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Month and day, e.g. 03月08日. */
    public static String formatDay(Date date) {
        return formatDate(date, "MM月dd日");
    }

    /** The full (four-digit) year, e.g. 2015; a day from formatDay and a time complete it. */
    public static String formatFullDate(Date date) {
        return formatDate(date, "yyyy");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /** A moment (milliseconds) as yyyy-MM-dd HH:mm. */
    public static String formatDate(long millis) {
        return formatDate(new Date(millis), TIME_PATTERN);
    }

    /** A moment (milliseconds) in the pattern; a null or empty pattern means yyyy-MM-dd HH:mm. */
    public static String formatTime(long millis, String pattern) {
        return formatDate(new Date(millis), pattern == null || pattern.length() == 0 ? TIME_PATTERN : pattern);
    }

    /** A length (milliseconds) as mm:ss. */
    public static String formatDuration(Long millis) {
        long seconds = millis == null ? 0 : millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** How long before "to" the moment "from" was: 刚刚, N分钟前, N小时前 or N天前. */
    public static String getTimeDiff(long from, long to) {
        long minutes = (to - from) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }
}
