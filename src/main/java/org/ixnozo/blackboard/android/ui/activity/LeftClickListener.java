/*
 * Click handler that closes the ForgetPasswordActivity it was built with by calling finish on each
 * click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Back: closes the screen. */
class LeftClickListener implements View.OnClickListener {
    private final ForgetPasswordActivity activity;

    LeftClickListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
