package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;

/**
 * The user agreed to receive the code by phone call: the code is asked for.
 */
class ContactAlertClickListener implements DialogInterface.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    ContactAlertClickListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendVerificationCode();
        dialog.dismiss();
    }
}
