/*
 * Checks the registration screen's state before going on. If all checks pass, it hands the phone
 * number, invitation code, role and activation code to the password screen as intent extras.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;

/**
 * Goes on to setting the password once the agreement is accepted and phone and code are filled in.
 */
class NextStepClickListener implements View.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    NextStepClickListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The agreement is checked before the input, so a missing agreement is reported even when
        // the fields are also wrong.
        if (!activity.agreementChecked) {
            Toast.makeText(activity, R.string.old_register_agreement_needed, Toast.LENGTH_SHORT).show();
        } else if (!activity.checkInput()) {
            // promptMessage is read only after checkInput has returned false.
            Toast.makeText(activity, activity.promptMessage, Toast.LENGTH_SHORT).show();
        } else {
            // The registration screen is not finished here, so back from the password screen
            // returns to it. The extra key strings must match the ones the password screen reads.
            Intent intent = new Intent(activity, RegisterSetPasswordActivity.class);
            intent.putExtra("extra_phone_num", activity.phoneNumber);
            intent.putExtra("extra_invitation_num", activity.invitationCode);
            intent.putExtra("extra_role_value", activity.userRole);
            intent.putExtra("registrationcode", activity.activationCode);
            activity.startActivity(intent);
        }
    }
}
