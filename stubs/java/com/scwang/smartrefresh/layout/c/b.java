// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): DensityUtil under its obfuscated name (a = dp2px).
package com.scwang.smartrefresh.layout.c;

import android.content.res.Resources;

public final class b {
    private b() {
    }

    public static int a(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
