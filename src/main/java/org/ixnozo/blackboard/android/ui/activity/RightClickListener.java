package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** The title's submit does what the reset button does. */
class RightClickListener implements View.OnClickListener {
    private final ForgetPasswordActivity activity;

    RightClickListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ResetClickListener(activity).onClick(v);
    }
}
