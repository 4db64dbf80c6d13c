/*
 * Builds FrameLayout.LayoutParams from dp values through AndroidUtilities.dp, passing negative
 * sizes through unscaled so that -1 and -2 keep their MATCH_PARENT and WRAP_CONTENT meaning.
 */
package com.ixravel.coremedia.core;

import android.widget.FrameLayout;

/**
 * FrameLayout params in dp; -1 stands for MATCH_PARENT and -2 for WRAP_CONTENT.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * Negative values are cast, not scaled, so -1.5f becomes -1; 48 becomes ceil(48 × density),
     * e.g. 144 at density 3.
     */
    private static int size(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity,
                                                       float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = createFrame(width, height, gravity);
        // Margins skip the negative check and all go through dp, so dp(-4) at density 2 gives
        // ceil(-8) = -8.
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin),
                AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }
}
