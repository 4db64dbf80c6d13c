/*
 * Returns true only for the values 272 and 273.
 */
package org.ixnozo.blackboard.android.support.audio.module;

public class KeyCodeChecker {

    public static boolean isMediaButtonCode(int code) {
        return code >= 272 && code <= 273;
    }

}
