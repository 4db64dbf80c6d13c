package com.common.module.util.exposure;

/**
 * Settings of an exposure report: a page's visible action runs only when tracking is enabled.
 */
public class ExposureTracker {

    private boolean tracking;

    public ExposureTracker enableTracking() {
        tracking = true;
        return this;
    }

    public ExposureTracker build() {
        return this;
    }

    boolean isTracking() {
        return tracking;
    }
}
