package com.talroro.imageloader.transformation;

import android.content.Context;

/**
 * Rounds the corners of app and program icons by 10 dp at the context's density.
 */
public class ContextTransformation extends CornerRadiusTransformation {

    private static final int ICON_RADIUS_DP = 10;

    public ContextTransformation(Context context) {
        super(ICON_RADIUS_DP, context.getResources().getDisplayMetrics().density);
    }
}
