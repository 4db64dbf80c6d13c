package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.common.module.region.DensityUtils;

public class KeyboardUtils {

    /** Closes the soft keyboard that the view's window shows. */
    public static void hideKeyboard(InputMethodManager manager, View view) {
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(InputMethodManager manager, View view) {
        hideKeyboard(manager, view);
    }

    public static void hideSoftInput(Context context, View view) {
        DensityUtils.hideSoftInput(context, view);
    }

    /** Shows the keyboard for the view after delayMillis, once the view is attached. */
    public static void showSoftInputDelayed(View view, long delayMillis) {
        view.postDelayed(() -> DensityUtils.showSoftInput(view.getContext(), view), delayMillis);
    }
}
