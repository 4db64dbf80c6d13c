// Stand-in for NewbieGuide 2.x (com.app.hubert.guide): ScreenUtils under its obfuscated name (a = dp2px, b = px2sp).
package com.app.hubert.guide.b;

import android.content.Context;

public class b {
    public static int a(Context context, int dp) {
        return a(context, (float) dp);
    }

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float b(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
