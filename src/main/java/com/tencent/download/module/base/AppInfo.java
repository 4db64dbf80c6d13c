/*
 * Exposes app name, version, reporting switch and channel id through a static provider; while none
 * is set, it returns "android-acme", an empty version, reporting enabled and channel 0.
 */
package com.tencent.download.module.base;

import com.tencent.download.module.base.delegate.AppInfoProvider;

public class AppInfo {
    private static AppInfoProvider provider;

    public static String getAppName() {
        return provider != null ? provider.getAppName() : "android-acme";
    }

    public static String getAppVersion() {
        return provider != null ? provider.getAppVersion() : "";
    }

    public static boolean isReportEnabled() {
        return provider != null ? provider.isReportEnabled() : true;
    }

    public static int getChannelId() {
        return provider != null ? provider.getChannelId() : 0;
    }
}
