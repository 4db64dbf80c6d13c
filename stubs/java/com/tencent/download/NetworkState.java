// Stand-in for the part of the Tencent cloud download SDK missing from the tree: NetworkState, the current connection (read through the application context).
package com.tencent.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkState {
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork() {
        Context c = context();
        ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** ConnectivityManager's type of the active network, or -1. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    public static String getNetworkName() {
        NetworkInfo info = activeNetwork();
        return info == null ? "none" : info.getTypeName().toLowerCase();
    }

    public static String getApn() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = info.getExtraInfo();
        return extra == null ? "unknown" : extra.toLowerCase();
    }

    public static boolean isProxyNetwork() {
        String host = System.getProperty("http.proxyHost");
        return host != null && !host.isEmpty();
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown, from the SIM operator. */
    public static int getIsp() {
        Context c = context();
        TelephonyManager tm = c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000": case "46002": case "46007": return 1;
            case "46001": case "46006": return 2;
            case "46003": case "46005": case "46011": return 3;
            default: return 0;
        }
    }

    public static String getWifiName() {
        Context c = context();
        WifiManager wm = c == null ? null : (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }
}
