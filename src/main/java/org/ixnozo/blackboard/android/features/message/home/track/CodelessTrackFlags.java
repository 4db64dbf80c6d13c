/*
 * Holds two process-wide one-shot flags, one for clicks and one for exposures, which the setters
 * raise and the consume methods read once. A consume call returns true only when its flag is set
 * and ConfigChecker reports the event id as tracked; it then also clears that tracked state.
 */
package org.ixnozo.blackboard.android.features.message.home.track;

import android.content.Context;

import com.bralanor.tracker.config.ConfigChecker;

public class CodelessTrackFlags {

    private static boolean clickPending;

    private static boolean exposurePending;

    public static void setClickPending(boolean clickPending) {
        CodelessTrackFlags.clickPending = clickPending;
    }

    public static void setExposurePending(boolean exposurePending) {
        CodelessTrackFlags.exposurePending = exposurePending;
    }

    /** 标记已设置且事件被追踪时返回 true，并重置追踪状态；标记总会被清除 */
    public static boolean consumeClickPending(Context context, String eventId) {
        if (clickPending
                && ConfigChecker.getInstance(context).isTracked(eventId)) {
            clickPending = false;
            ConfigChecker.getInstance(context).setTracked(eventId, false);
            return true;
        } else {
            clickPending = false;
            return false;
        }
    }

    /**
     * Same rule as the click method but with its own flag. After setExposurePending(true) for a
     * tracked id, the first call returns true and a second call returns false.
     */
    public static boolean consumeExposurePending(Context context, String eventId) {
        if (exposurePending
                && ConfigChecker.getInstance(context).isTracked(eventId)) {
            exposurePending = false;
            ConfigChecker.getInstance(context).setTracked(eventId, false);
            return true;
        } else {
            exposurePending = false;
            return false;
        }
    }
}
