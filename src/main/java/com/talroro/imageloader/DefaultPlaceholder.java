/*
 * Holds the color resource id used as the default placeholder.
 */
package com.talroro.imageloader;

public final class DefaultPlaceholder {
    private static int placeholderColor = R.color.c_eeeeee;

    public static int getPlaceholderColor() {
        return placeholderColor;
    }
}
