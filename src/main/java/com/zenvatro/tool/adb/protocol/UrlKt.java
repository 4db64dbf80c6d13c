package com.zenvatro.tool.adb.protocol;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UrlKt {

    // action, length less than 10
    /**
     * click on the URL
     */
    public static final String X_ACTION_CLICK = "click";

    /**
     * Analyze URL information
     */
    public static final String X_ACTION_ANA = "analyze";

    /**
     * Both URL actions in declaration order; "analyze" is 7 characters, within the under-10 limit.
     */
    private static final List<String> URL_ACTIONS = CollectionsKt.listOf(
        X_ACTION_CLICK,
        X_ACTION_ANA
    );

    /**
     * Returns the same list instance on every call.
     */
    public static final List<String> getURL_ACTIONS() {
        return URL_ACTIONS;
    }
}
