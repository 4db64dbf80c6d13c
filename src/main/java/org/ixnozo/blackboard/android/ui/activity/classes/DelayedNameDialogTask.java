package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.inputmethod.InputMethodManager;

/** Run just after the name dialog shows: the keyboard comes up for the alias. */
class DelayedNameDialogTask implements Runnable {
    private final SetMyNameActivity activity;

    DelayedNameDialogTask(SetMyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
