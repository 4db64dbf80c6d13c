// Stand-in for Xiaomi MiPush: MiPushClient. Registration goes nowhere here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
