package com.bralanor.tracker.util;

import android.content.Context;

import com.bralanor.tracker.FloatingViewService;
import com.ixravel.logic.statistics.module.ActionType;

/**
 * With the visual tracker on, shows what was just tracked in the floating tracker window.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(Context context, String pageName, ActionType actionType, String viewId,
                              String pageContent, String viewDesc, String viewText) {
        FloatingViewService.start(context, pageContent, viewDesc, viewId, pageName + " " + actionType + " " + viewText, null);
    }
}
