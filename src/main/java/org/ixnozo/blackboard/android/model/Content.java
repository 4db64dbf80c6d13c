package org.ixnozo.blackboard.android.model;

import java.util.Locale;

/** The two-digit values of the time wheels. */
public class Content {

    private static String[] range(int from, int to, int step) {
        String[] values = new String[(to - from) / step + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.US, "%02d", from + i * step);
        }
        return values;
    }

    /** "00" to "59". */
    public static String[] getMinsArray() {
        return range(0, 59, 1);
    }

    /** Five-minute steps "00" to "55", then "59" (the last minute of the hour). */
    public static String[] getMinsDispersionArray() {
        String[] steps = range(0, 55, 5);
        String[] values = new String[steps.length + 1];
        System.arraycopy(steps, 0, values, 0, steps.length);
        values[steps.length] = "59";
        return values;
    }

    /** "00" to "23". */
    public static String[] getHoursArray() {
        return range(0, 23, 1);
    }

    /** The morning's hours, "00" to "11". */
    public static String[] getAmHoursArray() {
        return range(0, 11, 1);
    }

    /** The afternoon's and evening's hours, "12" to "23". */
    public static String[] getPmHoursArray() {
        return range(12, 23, 1);
    }
}
