/*
 * Prefixes a key with "xp_": key("level") returns "xp_level".
 */
package org.ixnozo.blackboard.android.features.main.app;

public class XpKeys {
    public static String key(String key){
        return String.format("xp_%s", key);
    }
}
