package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** The code is sent again by a phone call, after the user agrees. */
class RegisterSecondResendClickListener implements View.OnClickListener {
    private final RegisterSecondActivity activity;

    RegisterSecondResendClickListener(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showReceiveDialog();
    }
}
