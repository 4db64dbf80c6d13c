/*
 * Helpers that read the display metrics: the screen's pixel width, and dip-to-pixel conversion.
 */
package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DialogUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel, e.g. 20 dip at density 1.5 gives (int) 30.5 = 30.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Makes a shown dialog's content as wide as the screen. */
    public static void showInDialog(Context context, View contentView) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // A view without layout params is left as it is.
        if (lp != null) {
            lp.width = getScreenWidth(context);
            contentView.setLayoutParams(lp);
        }
    }
}
