package org.ixnozo.blackboard.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String checks and the text forms of durations used by the older screens; null counts as empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A voice message's length as shown beside it: 15 gives 15", 75 gives 1'15". */
    public static String formatDuration(int seconds) {
        return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
    }

    /** A running time as mm:ss, e.g. 75 gives 01:15. */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String urlEncode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
