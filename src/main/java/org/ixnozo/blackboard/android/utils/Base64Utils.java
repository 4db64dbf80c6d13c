package org.ixnozo.blackboard.android.utils;

import android.util.Base64;

public class Base64Utils {

    /** Base64 text of the bytes on one line; empty for null. */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
