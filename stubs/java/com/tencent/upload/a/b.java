// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: the SDK's context holder (obfuscated name a.b; a() gives
// the application context).
package com.tencent.upload.a;

import android.content.Context;

public class b {
    public static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
