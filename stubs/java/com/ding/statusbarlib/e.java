// Stand-in for StatusBarLib (com.ding.statusbarlib): the obfuscated status bar helper. Static a(activity, translucent, darkMode) /
// a(activity, color, darkIcons) / a(context) = height; an instance makes its activity draw under the status bar
// (b()) and reports the bar's height (c()).
package com.ding.statusbarlib;

import android.app.Activity;
import android.content.Context;

public class e {
    private final Activity activity;

    public e(Activity activity) {
        this.activity = activity;
    }

    public static void a(Activity activity, boolean translucent, boolean darkMode) {
        StatusBarUtils.setStatusBarMode(activity, translucent, darkMode);
    }

    public static void a(Activity activity, int color, boolean darkIcons) {
        StatusBarUtils.setStatusBar(activity, false, color);
        StatusBarUtils.setDarkIcons(activity, darkIcons);
    }

    public static int a(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public void b() {
        StatusBarUtils.setTranslucent(activity, true);
    }

    public int c() {
        return StatusBarUtils.getStatusBarHeight(activity);
    }
}
