/*
 * Click handler that closes the ResetPasswordActivity it was built with by calling finish on each
 * click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class ResetPasswordBackClickListener implements View.OnClickListener {
    private final ResetPasswordActivity activity;

    ResetPasswordBackClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
