/*
 * Runnable that hides the soft keyboard from the member dialog's window on the card screen.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.inputmethod.InputMethodManager;

/** Run just after the member dialog shows: the keyboard is put away. */
class DelayedDialogTask implements Runnable {
    private final MyClassCardActivity activity;

    DelayedDialogTask(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The dialog may be gone, or may have no window yet, when this runs. Either case skips the
        // call instead of failing on null.
        if (activity.memberDialog != null && activity.memberDialog.getWindow() != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            activity.inputMethodManager.hideSoftInputFromWindow(activity.memberDialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
