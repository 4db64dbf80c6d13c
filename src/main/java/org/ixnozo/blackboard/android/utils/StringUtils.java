package org.ixnozo.blackboard.android.utils;

/** Text and number-list helpers of the app's screens. */
public class StringUtils {

    /** The whole numbers from min to max, both included: (7, 9) gives {7, 8, 9}. */
    public static int[] getDayNumberArray(int min, int max) {
        int[] days = new int[Math.max(0, max - min + 1)];
        for (int i = 0; i < days.length; i++) {
            days[i] = min + i;
        }
        return days;
    }

    /** Not null and not only whitespace (as StringHelper.isNotBlank). */
    public static boolean isNotBlank(String s) {
        return StringHelper.isNotBlank(s);
    }
}
