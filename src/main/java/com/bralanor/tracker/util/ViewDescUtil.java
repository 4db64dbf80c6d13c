package com.bralanor.tracker.util;

import android.view.View;
import android.widget.TextView;

/**
 * What a clicked view says: its content description (else its class name) and its text.
 */
public final class ViewDescUtil {

    private ViewDescUtil() {
    }

    public static String getViewDesc(View view) {
        CharSequence description = view.getContentDescription();
        return description != null && description.length() > 0 ? description.toString() : view.getClass().getSimpleName();
    }

    /**
     * The text of a TextView (buttons included), else "".
     */
    public static String getViewText(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text == null ? "" : text.toString();
        }
        return "";
    }
}
