// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): Logger.
package com.herewhite.sdk;

import android.util.Log;

public class Logger {
    public static void error(String message, Throwable t) {
        Log.e("WhiteSdk", message, t);
    }
}
