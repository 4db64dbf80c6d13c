// Stand-in for Tencent TBS X5 (QbSdk): there is no X5 core here, so the system WebView stays in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private static boolean downloadWithoutWifi;

    public static void initX5Environment(Context context, Object callback) {
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }
}
