// Stand-in for StatusBarLib (com.ding.statusbarlib) StatusBarUtil.
package com.ding.statusbarlib;

import android.app.Activity;

public class StatusBarUtil {
    public static void setTranslucentStatus(Activity activity, boolean translucent, boolean darkStatusBar) {
        StatusBarUtils.setStatusBarMode(activity, translucent, darkStatusBar);
    }
}
