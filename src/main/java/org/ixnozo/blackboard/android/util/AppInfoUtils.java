package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /** The installed version's name; empty when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The protocol version sent with every request: the app speaks the protocol of its own release. */
    public static String getProtocolVersion(Context context) {
        return getVersionName(context);
    }
}
