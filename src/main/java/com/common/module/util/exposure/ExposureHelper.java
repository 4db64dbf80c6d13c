package com.common.module.util.exposure;

import androidx.fragment.app.Fragment;

/**
 * Runs a fragment's visible action when it is exposed: attached to a tracking tracker while the
 * fragment is resumed and shown to the user.
 */
public class ExposureHelper {

    private final Fragment fragment;
    private Runnable visibleAction;

    private ExposureHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ExposureHelper of(Fragment fragment) {
        return new ExposureHelper(fragment);
    }

    public ExposureHelper onVisible(Runnable action) {
        this.visibleAction = action;
        return this;
    }

    public void attach(ExposureTracker tracker) {
        if (tracker.isTracking() && visibleAction != null && fragment.isResumed() && !fragment.isHidden()) {
            visibleAction.run();
        }
    }
}
