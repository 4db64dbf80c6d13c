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
}
