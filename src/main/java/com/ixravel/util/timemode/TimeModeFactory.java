package com.ixravel.util.timemode;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a deadline in free text, such as a homework description: a date written as "M月D日/号",
 * "D日/号", "今天/明天/后天" or "(下)周X/星期X", and a time of day "H点(M分/半)" or "H:MM", after
 * an optional "上午/中午/下午/晚上". Digits must be Arabic. The result's duration holds the
 * deadline in epoch milliseconds; it is enabled only when the deadline lies in the future and at
 * most maxDays days ahead. Text with neither a date nor a time gives null.
 */
public class TimeModeFactory {

    private static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})月(\\d{1,2})[日号]");
    private static final Pattern DAY = Pattern.compile("(\\d{1,2})[日号]");
    private static final Pattern RELATIVE = Pattern.compile("今天|明天|后天");
    private static final Pattern WEEK = Pattern.compile("(下)?(?:周|星期|礼拜)([一二三四五六日天])");
    private static final Pattern PERIOD = Pattern.compile("上午|中午|下午|晚上");
    private static final Pattern HM = Pattern.compile("(\\d{1,2})(?:[:：](\\d{2})|点(?:(半)|(\\d{1,2})分?)?)");
    private static final String WEEK_DAYS = "日一二三四五六";

    private final int maxDays;

    public TimeModeFactory(int maxDays) {
        this.maxDays = maxDays;
    }

    public TimeMode parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar deadline = (Calendar) now.clone();
        TimeMode mode = new TimeMode();
        boolean found = false;

        Matcher m = MONTH_DAY.matcher(text);
        Matcher d = DAY.matcher(text);
        Matcher r = RELATIVE.matcher(text);
        Matcher w = WEEK.matcher(text);
        if (m.find()) {
            deadline.set(Calendar.MONTH, Integer.parseInt(m.group(1)) - 1);
            deadline.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
            // A month already past in this year means that month of next year.
            if (Integer.parseInt(m.group(1)) - 1 < now.get(Calendar.MONTH)) {
                deadline.add(Calendar.YEAR, 1);
            }
            mode.setMonth(m.group(1));
            mode.setDay(m.group(2));
            found = true;
        } else if (d.find()) {
            deadline.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d.group(1)));
            // A day already past in this month means the same day of next month.
            if (Integer.parseInt(d.group(1)) < now.get(Calendar.DAY_OF_MONTH)) {
                deadline.add(Calendar.MONTH, 1);
            }
            mode.setDay(d.group(1));
            found = true;
        } else if (r.find()) {
            deadline.add(Calendar.DAY_OF_MONTH, "今天明天后天".indexOf(r.group()) / 2);
            mode.setDay(r.group());
            found = true;
        } else if (w.find()) {
            int target = WEEK_DAYS.indexOf(w.group(2).equals("天") ? "日" : w.group(2));
            int ahead = (target - (now.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7;
            deadline.add(Calendar.DAY_OF_MONTH, w.group(1) != null ? ahead + 7 : ahead);
            mode.setWeek(w.group());
            found = true;
        }

        // Without a time of day the deadline is the end of that day.
        int hour = 23;
        int minute = 59;
        Matcher t = HM.matcher(text);
        if (t.find()) {
            hour = Integer.parseInt(t.group(1));
            minute = t.group(2) != null ? Integer.parseInt(t.group(2))
                    : t.group(3) != null ? 30 : t.group(4) != null ? Integer.parseInt(t.group(4)) : 0;
            Matcher p = PERIOD.matcher(text);
            if (p.find()) {
                mode.setPeriod(p.group());
                if (hour < 12 && !p.group().equals("上午") && !(p.group().equals("中午") && hour >= 11)) {
                    hour += 12;
                }
            }
            mode.setHm(String.format("%02d:%02d", hour % 24, minute % 60));
            found = true;
        }
        if (!found) {
            return null;
        }
        deadline.set(Calendar.HOUR_OF_DAY, hour % 24);
        deadline.set(Calendar.MINUTE, minute % 60);
        deadline.set(Calendar.SECOND, 0);
        deadline.set(Calendar.MILLISECOND, 0);

        long millis = deadline.getTimeInMillis();
        mode.setDuration(millis);
        mode.setEnabled(millis > now.getTimeInMillis()
                && millis - now.getTimeInMillis() <= maxDays * 24L * 60 * 60 * 1000);
        return mode;
    }
}
