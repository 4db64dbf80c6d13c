/*
 * Fixed build flags: never reported as a release build, debugging always on.
 */
package com.common.module;

public class DebugFlags {
    public static boolean isReleaseBuild() {
        return false;
    }

    public static boolean isDebugEnabled() {
        return true;
    }
}
