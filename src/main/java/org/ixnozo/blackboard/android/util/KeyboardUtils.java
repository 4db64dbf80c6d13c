package org.ixnozo.blackboard.android.util;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /** Closes the soft keyboard that the view's window shows. */
    public static void hideKeyboard(InputMethodManager manager, View view) {
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
