/*
 * Holds a private prefix for adb shell broadcasts, built by appending the shared broadcast action
 * from ContantsKt.
 */
package com.zenvatro.tool.adb;

public final class CommandKt {
    private static final String SHELL_PREFIX = "adb shell am broadcast -a " + ContantsKt.X_BROADCAST_ACTION;
}
