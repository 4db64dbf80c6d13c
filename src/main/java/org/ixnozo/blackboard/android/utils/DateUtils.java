package org.ixnozo.blackboard.android.utils;

import org.ixnozo.blackboard.android.model.MonthEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Date and time texts of the app (default time zone), and day arithmetic. */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** Days offered by the day pickers (getUpcomingDayLabels, getSelectableDateMap). */
    private static final int PICKER_DAYS = 30;

    public static String monthDayFormat = "M月d日";
    public static final String MONTH_DAY_FORMAT = "MM月dd日";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** An empty pattern (the oral calculation homepage's titles pass it) gives the month and day, as the titles show it elsewhere. */
    public static String formatDate(Date date, String pattern) {
        return format(date, pattern == null || pattern.isEmpty() ? monthDayFormat : pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** The month-day text that the day pickers show and StringHelper.parseDateText reads back. */
    public static String formatDate(Date date) {
        return formatMonthDay(date);
    }

    public static String formatMonthDay(Date date) {
        return format(date, MONTH_DAY_FORMAT);
    }

    public static String formatMonthDayString(Date date) {
        return format(date, MONTH_DAY_FORMAT);
    }

    public static String formatMonthDayTime(Date date) {
        return format(date, "MM-dd HH:mm");
    }

    public static String formatHourMinute(Date date) {
        return format(date, "HH:mm");
    }

    public static String formatYear(Date date) {
        return format(date, "yyyy");
    }

    public static String formatCompactTimestamp(Date date) {
        return format(date, "yyyyMMddHHmmss");
    }

    public static String formatLongWithPattern(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    public static String formatWithPattern(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    public static String longToString(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /** A null pattern (callers pass it for a date outside this year) gives the full date and time. */
    public static String formatTime(long millis, String pattern) {
        return formatDateWithPattern(millis, pattern);
    }

    /** An empty or null pattern gives the full date and time. */
    public static String formatDateWithPattern(long millis, String pattern) {
        return formatDate(millis, pattern == null || pattern.isEmpty() ? "yyyy-MM-dd HH:mm" : pattern);
    }

    /** A time of zero or below has no date: "--". */
    public static String formatDateOrDefault(long millis, String pattern) {
        return millis <= 0 ? "--" : formatDate(millis, pattern);
    }

    public static String formatDateTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatTimeEndWithMinute(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDefaultDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    public static String formatDateOnly(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** This year's dates leave the year out. */
    public static String formatDateAdaptive(long millis, boolean withTime) {
        String pattern = isSameYear(millis) ? "MM-dd" : "yyyy-MM-dd";
        return formatDate(millis, withTime ? pattern + " HH:mm" : pattern);
    }

    public static String formatDeadlineCutoff(long millis) {
        return formatDate(millis, isSameYear(millis) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    public static String formatDeadlineCutoffDate(long millis) {
        return formatDate(millis, MONTH_DAY_FORMAT);
    }

    /** "刚刚", "5分钟前", "3小时前", "昨天 08:00", "03-07 08:00", "2023-03-07 08:00". */
    public static String formatRelativeTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff >= 0 && diff < MINUTE) return "刚刚";
        if (diff >= 0 && diff < HOUR) return diff / MINUTE + "分钟前";
        if (diff >= 0 && isToday(millis)) return diff / HOUR + "小时前";
        if (isYesterday(millis)) return "昨天 " + formatDate(millis, "HH:mm");
        return formatDeadlineCutoff(millis);
    }

    /** Today's times as "08:00", then "昨天"/"明天", this year's as "03-07", older ones with the year. */
    public static String formatRelativeShort(long millis, boolean withTime) {
        if (isToday(millis)) return formatDate(millis, "HH:mm");
        String day;
        if (isYesterday(millis)) day = "昨天";
        else if (dayOffset(millis) == 1) day = "明天";
        else day = formatDate(millis, isSameYear(millis) ? "MM-dd" : "yyyy-MM-dd");
        return withTime ? day + " " + formatDate(millis, "HH:mm") : day;
    }

    /** "今天", "明天", "昨天", else the month and day (and the year when not this year). */
    public static String formatRelativeMonthDay(long millis) {
        long offset = dayOffset(millis);
        if (offset == 0) return "今天";
        if (offset == 1) return "明天";
        if (offset == -1) return "昨天";
        return formatDate(millis, isSameYear(millis) ? "MM月dd日" : "yyyy年MM月dd日");
    }

    public static String formatRelativeMonthDayTime(long millis) {
        return formatRelativeMonthDay(millis) + " " + formatDate(millis, "HH:mm");
    }

    public static String formatRelativeYearDate(long millis) {
        return formatRelativeMonthDay(millis);
    }

    /** "08:00" today, "昨天" yesterday, else the date. */
    public static String formatRelativeDate(long millis) {
        if (isToday(millis)) return formatDate(millis, "HH:mm");
        if (isYesterday(millis)) return "昨天";
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** "今天 08:00", "昨天 08:00", else "03-07 08:00". */
    public static String formatRelativeDayTime(long millis) {
        if (isToday(millis)) return "今天 " + formatDate(millis, "HH:mm");
        if (isYesterday(millis)) return "昨天 " + formatDate(millis, "HH:mm");
        return formatDeadlineCutoff(millis);
    }

    /** "03月07日-03月14日". */
    public static String formatPracticeRange(long start, long end) {
        return formatDate(start, MONTH_DAY_FORMAT) + "-" + formatDate(end, MONTH_DAY_FORMAT);
    }

    /** "03-07 08:00-09:00" on one day, else both ends in full. */
    public static String formatLiveTimeRange(long start, long end) {
        if (isSameDayInMillis(start, end)) {
            return formatDate(start, "MM-dd HH:mm") + "-" + formatDate(end, "HH:mm");
        }
        return formatDate(start, "MM-dd HH:mm") + "-" + formatDate(end, "MM-dd HH:mm");
    }

    /** The time left until the deadline: "2天3小时", "3小时20分钟", "20分钟". */
    public static String formatDeadline(long deadline) {
        long left = Math.max(0, deadline - System.currentTimeMillis());
        long days = left / DAY;
        long hours = left % DAY / HOUR;
        long minutes = left % HOUR / MINUTE;
        if (days > 0) return days + "天" + hours + "小时";
        if (hours > 0) return hours + "小时" + minutes + "分钟";
        return minutes + "分钟";
    }

    /** "剩余7天" once the practice has started, else its start date. */
    public static String formatRemainingDays(int days, long deliveryTime) {
        if (deliveryTime > System.currentTimeMillis()) {
            return formatRelativeMonthDayTime(deliveryTime) + "开始";
        }
        return "剩余" + days + "天";
    }

    /** Milliseconds as "mm:ss". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as "HH:mm:ss". */
    public static String formatHms(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds as "1小时2分3秒", leading zero units left out; null or 0 (no time) gives "". */
    public static String formatCountdownChinese(Long seconds) {
        long s = seconds == null ? 0 : Math.max(0, seconds);
        if (s == 0) return "";
        StringBuilder sb = new StringBuilder();
        if (s >= 3600) sb.append(s / 3600).append("小时");
        if (s >= 60) sb.append(s % 3600 / 60).append("分");
        sb.append(s % 60).append("秒");
        return sb.toString();
    }

    public static boolean isToday(long millis) {
        return dayOffset(millis) == 0;
    }

    public static boolean isYesterday(long millis) {
        return dayOffset(millis) == -1;
    }

    public static boolean isOlderThanOneDay(long millis) {
        return System.currentTimeMillis() - millis > DAY;
    }

    public static boolean isLastMonthOfYear(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MONTH) == Calendar.DECEMBER;
    }

    public static boolean isSameDayInMillis(long a, long b) {
        return startOfDay(a) == startOfDay(b);
    }

    public static boolean isSameDayByInstants(long a, long b) {
        return isSameDayInMillis(a, b);
    }

    /** Calendar days from the day of start to the day of end. */
    public static int countDaysBetween(long start, long end) {
        // Rounded, so that a day of 23 or 25 hours (daylight saving) still counts as one.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY);
    }

    /** Whole days (24 hours) from start to end, a started day counted. */
    public static int daysBetween(long start, long end) {
        return (int) ((end - start + DAY - 1) / DAY);
    }

    /** "08:30" as {8, 30}. */
    public static int[] parseHourMinute(String time) {
        String[] parts = time.split(":");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    /** 0 when the text does not match the pattern. */
    public static long parseTimeMillis(String text, String pattern) {
        try {
            return parseDate(text, pattern).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    public static Date plusOneYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, 1);
        return c.getTime();
    }

    public static long startOfToday() {
        return startOfDay(System.currentTimeMillis());
    }

    /** The last millisecond of today. */
    public static long endOfToday() {
        return startOfNextDay(System.currentTimeMillis()) - 1;
    }

    public static long startOfNextDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(millis));
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /** A week from today, at the end of that day. */
    public static long getDefaultEndTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endOfToday());
        c.add(Calendar.DAY_OF_YEAR, 7);
        return c.getTimeInMillis();
    }

    /** "今天", "明天", "后天", then the month-day texts of the following days. */
    public static List<String> getUpcomingDayLabels() {
        List<String> labels = new ArrayList<>();
        labels.add("今天");
        labels.add("明天");
        labels.add("后天");
        Date now = new Date();
        for (int i = 3; i < PICKER_DAYS; i++) {
            labels.add(formatMonthDay(addDays(now, i)));
        }
        return labels;
    }

    /** From today on: month (year, two-digit month) to its two-digit days, in date order. */
    public static Map<MonthEntity, List<String>> getSelectableDateMap() {
        Map<MonthEntity, List<String>> map = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < PICKER_DAYS; i++) {
            MonthEntity month = new MonthEntity(String.valueOf(c.get(Calendar.YEAR)),
                    String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1));
            List<String> days = map.get(month);
            if (days == null) {
                days = new ArrayList<>();
                map.put(month, days);
            }
            days.add(String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH)));
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return map;
    }

    /** The weekday's full name (SimpleDateFormat "EEEE", Chinese or English) to the working-day key. */
    public static Map<String, String> getWeekdayMap() {
        String[] keys = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
        String[] zh = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] en = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(zh[i], keys[i]);
            map.put(en[i], keys[i]);
        }
        return map;
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Days from today to the day of millis (0 today, 1 tomorrow, -1 yesterday). */
    private static long dayOffset(long millis) {
        return countDaysBetween(System.currentTimeMillis(), millis);
    }

    private static boolean isSameYear(long millis) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) == year;
    }
}
