package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;

/** Run just after the alias dialog shows: a dialog left over a closing screen is dismissed. */
class DelayedDismissTask implements Runnable {
    private final ClassJoinActivity1 activity;
    private final CommonDialog dialog;

    DelayedDismissTask(ClassJoinActivity1 activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
