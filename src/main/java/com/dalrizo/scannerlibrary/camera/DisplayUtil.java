package com.dalrizo.scannerlibrary.camera;

import android.content.Context;

/**
 * Screen helpers of the scanner.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Rounded to the nearest pixel: 5 dp at density 3 give 15 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The current orientation: 1 portrait, 2 landscape (Configuration.ORIENTATION_*).
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
