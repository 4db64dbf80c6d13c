/*
 * Click handler that asks the registration screen to show its agreement dialog. What the dialog
 * shows is left to showAgreementDialog.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

/**
 * Shows the registration agreement.
 */
class AgreementClickListener implements View.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    AgreementClickListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAgreementDialog();
    }
}
