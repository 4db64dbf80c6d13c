/*
 * Counts how often chosen weekdays occur in a run of days starting at a given time.
 * countDayKeywords turns day keywords into Calendar weekday numbers, handles NextDay separately,
 * and passes the numbers to countDaysOfWeek. countDaysOfWeek splits the run into three parts: a
 * leading stretch up to Sunday, whole Monday-to-Sunday weeks, and a trailing stretch from Monday.
 * countWeekdaysInRange counts the two partial stretches by walking WEEK_ORDER.
 */
package com.ixravel.teacherhelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekdayCounter {
    // Calendar.DAY_OF_WEEK values ordered from Monday to Sunday
    private static List<Integer> WEEK_ORDER = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
    /**
     * Maps weekday names to Calendar.DAY_OF_WEEK numbers. Any name not found here is dropped
     * later.
     */
    private static Map<String, Integer> DAY_NUMBERS = new HashMap();

    static {
        DAY_NUMBERS.put("Monday", 2);
        DAY_NUMBERS.put("Tuesday", 3);
        DAY_NUMBERS.put("Wednesday", 4);
        DAY_NUMBERS.put("Thursday", 5);
        DAY_NUMBERS.put("Friday", 6);
        DAY_NUMBERS.put("Saturday", 7);
        DAY_NUMBERS.put("Sunday", 1);
    }

    public static int countDayKeywords(long start, List<String> dayKeywords, int count) {
        // Runs shorter than seven days, and empty keyword lists, give 0.
        if (count < 7 || dayKeywords.isEmpty()) {
            return 0;
        }
        List<String> days = new ArrayList();
        for (String day : dayKeywords) {
            days.add(day);
            // A group keyword discards the names collected before it, replaces them with its own
            // days and ends the scan, so names after it are ignored.
            if (day.equals("NextDay")) {
                days.clear();
                days.add("NextDay");
                break;
            } else if (day.equals("EveryDay")) {
                days.clear();
                days.add("Monday");
                days.add("Tuesday");
                days.add("Wednesday");
                days.add("Thursday");
                days.add("Friday");
                days.add("Saturday");
                days.add("Sunday");
                break;
            } else if (day.equals("Weekday")) {
                days.clear();
                days.add("Monday");
                days.add("Tuesday");
                days.add("Wednesday");
                days.add("Thursday");
                days.add("Friday");
                break;
            } else if (day.equals("Weekend")) {
                days.clear();
                days.add("Saturday");
                days.add("Sunday");
                break;
            }
        }
        if (days.size() == 1 && days.get(0).equals("NextDay")) {
            // Counts every other day, starting with the first. A count of 9 gives (9 + 1) / 2 = 5.
            return (count + 1) / 2;
        }
        List<Integer> _days = new ArrayList();
        for (String day2 : days) {
            if (DAY_NUMBERS.containsKey(day2)) {
                _days.add(DAY_NUMBERS.get(day2));
            }
        }
        return countDaysOfWeek(start, _days, count);
    }

    // Counts how many of the given weekdays fall into the first `count` days starting at `start`
    public static int countDaysOfWeek(long start, List<Integer> daysOfWeek, int count) {
        if (count < 7 || daysOfWeek.isEmpty()) {
            return 0;
        }
        int total = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        // Field 7 is Calendar.DAY_OF_WEEK, read in the default time zone.
        int dayOfWeek = calendar.get(7);
        int beforeDays = count;
        if (dayOfWeek != 2) {
            // Number of days from the start through Sunday. A Wednesday start sits at index 2 of
            // WEEK_ORDER, giving 7 - 2 = 5.
            int days = 7 - WEEK_ORDER.indexOf(Integer.valueOf(dayOfWeek));
            total = 0 + countWeekdaysInRange(daysOfWeek, days, false);
            beforeDays = count - days;
        }
        total += (beforeDays / 7) * daysOfWeek.size();
        int mod = beforeDays % 7;
        // Example: a Wednesday start, count 10, and days Monday and Friday. The lead stretch
        // Wednesday to Sunday gives 1 and leaves 5 days. That is no full weeks and a remainder of
        // 5, which covers Monday to Friday for 2 more, so the total is 3.
        return mod > 0 ? total + countWeekdaysInRange(daysOfWeek, mod, true) : total;
    }

    private static int countWeekdaysInRange(List<Integer> daysOfWeek, int length, boolean normalOrder) {
        int total = 0;
        // Forward counting starts at Monday and backward counting starts at Sunday, so a backward
        // length of 5 checks Sunday back to Wednesday. The length must stay within 7 to remain
        // inside WEEK_ORDER.
        int currentIndex = normalOrder ? 0 : WEEK_ORDER.size() - 1;
        int i = 1;
        while (i <= length) {
            if (daysOfWeek.contains(WEEK_ORDER.get(currentIndex))) {
                total++;
            }
            if (normalOrder) {
                currentIndex++;
            } else {
                currentIndex--;
            }
            i++;
        }
        return total;
    }

}
