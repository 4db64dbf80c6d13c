// Stand-in for Baidu Mobile Stat (mtj-sdk) StatService: analytics events are not sent anywhere.
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

public class StatService {
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
