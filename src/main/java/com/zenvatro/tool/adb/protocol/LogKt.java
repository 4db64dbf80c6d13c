package com.zenvatro.tool.adb.protocol;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LogKt {

    // action, length less than 10
    /**
     * Enable the log output
     */
    public static final String X_ACTION_ENABLE = "enable";

    /**
     * Disable the log output
     */
    public static final String X_ACTION_DISABLE = "disable";

    /**
     * Export the logs
     */
    public static final String X_ACTION_EXPORT = "export";

    /**
     * Upload the log file
     */
    public static final String X_ACTION_UPLOAD = "upload";

    // param
    public static final String X_PARAMS_CURRENT_PATH = ".";

    // action,action's param,action's param's desc
    public static final String LOG_ACTION_DESC = "The env, available values are [enable,disable,export,upload]";

    /**
     * The log actions that can be checked against, in declaration order.
     */
    private static final List<String> LOG_ACTIONS = CollectionsKt.listOf(
        X_ACTION_ENABLE,
        X_ACTION_DISABLE,
        X_ACTION_EXPORT,
        X_ACTION_UPLOAD
    );

    /**
     * Returns the same list instance on every call.
     */
    public static final List<String> getLOG_ACTIONS() {
        return LOG_ACTIONS;
    }
}
