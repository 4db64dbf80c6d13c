/*
 * Answers whether a given file name is in a static list of names, by exact string match.
 */
package org.ixnozo.blackboard.android.support.audio;

import java.util.ArrayList;
import java.util.List;

public class AudioNameRegistry {
    private static List<String> names = new ArrayList<>();

    public static boolean isRegistered(String fileName) {
        return names.contains(fileName);
    }
}
