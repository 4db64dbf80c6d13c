// Stand-in for Meizu Push (push-internal): PushManager. Registration goes nowhere here.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
