// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) ScreenUtils.
package com.app.hubert.guide.util;

import android.content.Context;

public class ScreenUtils {
    public static int dp2px(Context context, int dp) {
        return com.app.hubert.guide.b.b.a(context, dp);
    }
}
