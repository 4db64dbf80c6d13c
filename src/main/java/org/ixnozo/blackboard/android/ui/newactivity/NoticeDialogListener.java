package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;

/**
 * Buttons of the agreement dialog: the positive one accepts the agreement.
 */
class NoticeDialogListener implements DialogInterface.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    NoticeDialogListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.agreementChecked = which == DialogInterface.BUTTON_POSITIVE;
        dialog.dismiss();
    }
}
