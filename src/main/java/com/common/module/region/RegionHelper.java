package com.common.module.region;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the home screen's notice was opened: once opened, its hint is not shown again.
 */
public class RegionHelper {

    public static final RegionHelper instance = new RegionHelper();

    private static final String KEY_NOTICE_SHOWN = "notice_shown";

    public boolean isNoticeShown(Context context) {
        return prefs(context).getBoolean(KEY_NOTICE_SHOWN, false);
    }

    public void markNoticeShown(Context context) {
        prefs(context).edit().putBoolean(KEY_NOTICE_SHOWN, true).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("region_helper", Context.MODE_PRIVATE);
    }
}
