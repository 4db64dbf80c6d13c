/*
 * Shared string constants for adb broadcasts: the broadcast action, the intent extra key names, a
 * log prefix and the command names.
 */
package com.zenvatro.tool.adb;

public final class ContantsKt {

    // shell am broadcast common part
    public static final String X_BROADCAST_ACTION = "x.blackboard.action";
    /**
     * Intent extra key names; each one starts with the same "x." prefix as the broadcast action.
     */
    public static final String X_INTENT_KEY_ACTION = "x.action";
    public static final String X_INTENT_KEY_COMMAND = "x.command";
    public static final String X_INTENT_KEY_PARAMS = "x.params";
    public static final String X_INTENT_KEY_DYN_KEY_PARAMS = "x.dyn.params";

    // 命令行模式的日志，需要一个前缀
    public static final String X_D = "X.D.";

    // command, length less than 10
    public static final String X_COMMAND_ENV = "env";
    /**
     * Each command name here fits the ten-character limit noted above; "clipboard", at nine, is
     * the longest.
     */
    public static final String X_COMMAND_LOG = "log";

    public static final String X_COMMAND_URL = "url";

    public static final String X_COMMAND_ACTIVITY = "activity";
    public static final String X_COMMAND_CLIPBOARD = "clipboard";
}
