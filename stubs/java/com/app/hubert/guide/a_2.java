// Stand-in for NewbieGuide 2.x (com.app.hubert.guide): NewbieGuide under its obfuscated name (a(activity) = with).
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class a_2 {
    public static Builder a(Activity activity) {
        return NewbieGuide.with(activity);
    }
}
