// Stand-in for the part of the Tencent cloud download SDK missing from the tree: UrlUtils.
package com.tencent.download.core.common;

import android.net.Uri;
import android.os.Parcel;

import java.util.regex.Pattern;

public class UrlUtils {
    public static String getHostName(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** The address the url names (its host). */
    public static String getHostAddress(String url) {
        return getHostName(url);
    }

    /** The url's explicit port, or -1. */
    public static int getPort(String url) {
        return url == null ? -1 : Uri.parse(url).getPort();
    }

    public static boolean isValidPort(int port) {
        return port > 0 && port <= 65535;
    }

    /** The url without its query and fragment, scheme and host in lower case. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String base = url.substring(0, end);
        Uri uri = Uri.parse(base);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return base;
        }
        String authority = uri.getHost().toLowerCase() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        return uri.getScheme().toLowerCase() + "://" + authority + (uri.getEncodedPath() == null ? "" : uri.getEncodedPath());
    }

    public static boolean matches(Pattern pattern, String s) {
        return pattern != null && s != null && pattern.matcher(s).matches();
    }

    public static int countChar(String s, char c) {
        int n = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    /** A parcel holding the bytes, read from the start. */
    public static Parcel toParcel(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
