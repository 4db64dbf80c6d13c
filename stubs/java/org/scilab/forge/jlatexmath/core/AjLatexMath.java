// Stand-in for jlatexmath-android (org.scilab.forge.jlatexmath.core) AjLatexMath: holds the paint that formulas are
// drawn with (init before use).
package org.scilab.forge.jlatexmath.core;

import android.content.Context;
import android.graphics.Paint;

public class AjLatexMath {
    private static Paint paint;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static Paint getPaint() {
        return paint;
    }
}
