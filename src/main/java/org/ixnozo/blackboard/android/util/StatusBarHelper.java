package org.ixnozo.blackboard.android.util;

import android.app.Activity;
import android.os.Build;

public class StatusBarHelper {

    /** Colours the status bar (from Android 5.0; earlier ones keep theirs). */
    public static void setColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
