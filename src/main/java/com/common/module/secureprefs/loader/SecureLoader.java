package com.common.module.secureprefs.loader;

import android.app.Activity;

/**
 * Runs a callback once an activity's window is attached, i.e. after its first screen is up; not
 * at all if the activity is finishing by then.
 */
public class SecureLoader {

    private final Activity activity;
    private Runnable onLoaded;

    private SecureLoader(Activity activity) {
        this.activity = activity;
    }

    public static SecureLoader forActivity(Activity activity) {
        return new SecureLoader(activity);
    }

    public SecureLoader onLoaded(Runnable callback) {
        onLoaded = callback;
        return this;
    }

    public void start(SecureOptions options) {
        final Runnable callback = onLoaded;
        if (callback == null) {
            return;
        }
        activity.getWindow().getDecorView().post(() -> {
            if (!activity.isFinishing()) {
                callback.run();
            }
        });
    }
}
