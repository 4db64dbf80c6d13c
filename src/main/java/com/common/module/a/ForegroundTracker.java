/*
 * Tracks whether any activity of the app is visible by counting activities that are started but
 * not yet stopped, and fans lifecycle events out to registered listeners. init creates a single
 * instance and registers it with the Application, and it must run before getInstance. Foreground
 * and background listeners fire only on transitions between zero and one started activity, and an
 * exception from any of them is logged rather than propagated. Both listener lists are
 * copy-on-write, so listeners may add or remove themselves while being notified.
 */
package com.common.module.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.ixravel.commons.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跟踪应用的前后台切换及Activity生命周期
 */

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * A static count of activities between onStart and onStop. For example, opening B from A goes
     * 1 to 2 when B starts, then back to 1 when A stops, so no background event fires.
     */
    private static int startedCount = 0;
    private static ForegroundTracker instance;
    private List<ForegroundCallback> foregroundCallbacks = new CopyOnWriteArrayList<>();
    private List<ActivityCallback> activityCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Makes the foreground event fire once per return from the background rather than on every
     * activity start.
     */
    private boolean wasInBackground = true;

    private ForegroundTracker() {
    }

    /**
     * Registering only on the first call keeps later calls from adding a second set of lifecycle
     * callbacks.
     */
    public static ForegroundTracker init(final Application app) {
        if (instance == null) {
            instance = new ForegroundTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke at " +
                    "least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground() {
        return startedCount != 0;
    }

    public boolean isBackground() {
        return startedCount == 0;
    }

    public void addForegroundCallback(ForegroundCallback callback) {
        foregroundCallbacks.add(callback);
    }

    public void removeForegroundCallback(ForegroundCallback callback) {
        foregroundCallbacks.remove(callback);
    }

    public void addActivityCallback(ActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        dispatchCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if ((startedCount == 1) && wasInBackground) {
            wasInBackground = false;
            final View decorView = activity.getWindow().getDecorView();
            // Posting to the decor view delays the foreground event to a later main-thread
            // message, after this start callback and the activity listeners dispatched below have
            // run.
            decorView.post(() -> {
                if (activity != null) {
                    notifyForeground();
                }
            });
        }
        dispatchStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Unlike the posted foreground event, the background event fires immediately.
        if (startedCount == 0) {
            wasInBackground = true;
            notifyBackground();
        }
        dispatchStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchDestroyed(activity);
    }

    private void notifyForeground() {
        for (ForegroundCallback foregroundCallback : foregroundCallbacks) {
            try {
                foregroundCallback.onForeground();
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    private void notifyBackground() {
        for (ForegroundCallback foregroundCallback : foregroundCallbacks) {

            try {
                foregroundCallback.onBackground();
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    private void dispatchCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityCallback activityCallback : activityCallbacks) {
            // Unlike the foreground listeners, an exception thrown by an activity listener
            // propagates into the lifecycle callback.
            activityCallback.onCreated(activity, savedInstanceState);
        }
    }

    private void dispatchStarted(Activity activity) {
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onStarted(activity);
        }
    }

    private void dispatchStopped(Activity activity) {
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onStopped(activity);
        }
    }

    private void dispatchDestroyed(Activity activity) {
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onDestroyed(activity);
        }
    }

    public interface ForegroundCallback {
        void onForeground();

        void onBackground();
    }

    public interface ActivityCallback {
        void onStarted(Activity activity);

        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }

    /**
     * No-op implementation, so a listener can override only the events it needs.
     */
    public static class SimpleActivityCallback implements ActivityCallback {
        @Override
        public void onStarted(Activity activity) {

        }

        @Override
        public void onCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onStopped(Activity activity) {

        }

        @Override
        public void onDestroyed(Activity activity) {

        }
    }
}
