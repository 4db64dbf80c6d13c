// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) ScreenUtils. px2sp is not in the published class: that name is read
// off what the obfuscated method does.
package com.app.hubert.guide.util;

import android.content.Context;

public class ScreenUtils {
    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
