package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

/**
 * Asks for a verification code by SMS.
 */
class VerificationClickListener implements View.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    VerificationClickListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // a new code only once the last one's minute is over
        if (System.currentTimeMillis() - activity.lastSentTime >= VerificationCountDownTimer.WAIT_MILLIS) {
            activity.sendVerificationCode();
        }
    }
}
