package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Asks before applying to leave with the typed reason. */
class QuitApplyClickListener implements View.OnClickListener {
    private final ClassQuitActivity activity;

    QuitApplyClickListener(ClassQuitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showQuitDialog(activity.getInputText(activity.reasonEdit));
    }
}
