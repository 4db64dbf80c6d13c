/*
 * Dismisses the confirm dialog, inverts the loaded topic's available flag and submits the update.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;

/** Confirmed: a running topic stops, a stopped one opens again. */
class StopDialogListener implements View.OnClickListener {
    private final ChatEditActivity activity;
    private final GeneralDialog2 dialog;

    StopDialogListener(ChatEditActivity activity, GeneralDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The flag is flipped on the local topic first, so submitTopicUpdate sees the new value;
        // for example, true becomes false.
        activity.topic.setAvailable(!activity.topic.isAvailable());
        activity.submitTopicUpdate();
    }
}
