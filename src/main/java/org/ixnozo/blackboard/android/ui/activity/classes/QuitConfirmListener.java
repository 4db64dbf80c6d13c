/*
 * Confirm button of the leave dialog: it closes the GeneralDialog2 and submits the reason through
 * ClassQuitActivity.submitQuit.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;

/** Confirmed: the application to leave is sent with its reason. */
class QuitConfirmListener implements View.OnClickListener {
    private final ClassQuitActivity activity;
    /**
     * The reason is fixed when this listener is built, so later edits to the text box are not
     * sent.
     */
    private final String reason;
    private final GeneralDialog2 dialog;

    QuitConfirmListener(ClassQuitActivity activity, String reason, GeneralDialog2 dialog) {
        this.activity = activity;
        this.reason = reason;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.submitQuit(reason);
    }
}
