// Stand-in for NewbieGuide 2.x (com.app.hubert.guide): how many times the guide of a label was shown (a(context, label)).
package com.app.hubert.guide;

import android.content.Context;

import com.app.hubert.guide.core.Builder;

public class a {
    public static int a(Context context, String label) {
        return Builder.shownCount(context, label);
    }
}
