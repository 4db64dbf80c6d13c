package org.ixnozo.blackboard.android.utils;

/** The number of a day in a punch or practice calendar, as its labels show it. */
public class DayNumberFormatter {

    /** The day's number in digits: 3 gives "3". */
    public static String format(int day) {
        return String.valueOf(day);
    }
}
