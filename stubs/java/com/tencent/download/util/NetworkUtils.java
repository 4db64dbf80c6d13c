// Stand-in for the part of the Tencent cloud download SDK missing from the tree: NetworkUtils.
package com.tencent.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static class Proxy {
        public final String host;
        public final int port;

        public Proxy(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }

    public static class DnsInfo {
        public final String dns1;
        public final String dns2;

        public DnsInfo(String dns1, String dns2) {
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        @Override
        public String toString() {
            return "(" + dns1 + "," + dns2 + ")";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The system's HTTP proxy, or null when there is none. */
    public static Proxy getProxy(Context context, boolean useConfigApn) {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // keep 80
        }
        return new Proxy(host, port);
    }
}
