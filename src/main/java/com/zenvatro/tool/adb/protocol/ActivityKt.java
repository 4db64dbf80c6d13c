/*
 * Names the start and finish actions of the activity command and exposes both as a list through a
 * static getter.
 */
package com.zenvatro.tool.adb.protocol;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ActivityKt {

    // action, length less than 10
    /**
     * start activity
     */
    public static final String X_ACTION_START = "start";

    /**
     * finish activity
     */
    public static final String X_ACTION_FINISH = "finish";

    /**
     * Kotlin's listOf gives a read-only list that keeps start before finish.
     */
    private static final List<String> ACTIVITY_ACTIONS = CollectionsKt.listOf(
        X_ACTION_START,
        X_ACTION_FINISH
    );

    public static final List<String> getACTIVITY_ACTIONS() {
        return ACTIVITY_ACTIONS;
    }
}
