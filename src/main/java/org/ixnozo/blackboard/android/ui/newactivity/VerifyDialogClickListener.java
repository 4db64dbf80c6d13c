package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;
import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.LoginActivity;

/**
 * Buttons of the dialog after a failed code request. Type 1 (number already registered): the
 * negative (left) button logs in instead, the positive (right) one clears the number for another.
 * Other types (activation error): the only, positive, button lets the user retry.
 */
class VerifyDialogClickListener implements DialogInterface.OnClickListener {

    private final RegisterCreateAccountActivity activity;
    private final int type;
    private final DialogInterface dialog;

    VerifyDialogClickListener(RegisterCreateAccountActivity activity, int type, DialogInterface dialog) {
        this.activity = activity;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        if (type == 1 && which == DialogInterface.BUTTON_NEGATIVE) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else if (type == 1) {
            activity.phoneInput.setText("");
        }
    }
}
