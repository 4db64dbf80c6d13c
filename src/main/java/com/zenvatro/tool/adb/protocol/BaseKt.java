package com.zenvatro.tool.adb.protocol;

/**
 * Actions shared by several commands, kept under 10 characters.
 */
public final class BaseKt {

    // action, length less than 10
    /**
     * set to something
     */
    public static final String X_SET = "set";

    /**
     * get from something
     */
    public static final String X_GET = "get";
}
