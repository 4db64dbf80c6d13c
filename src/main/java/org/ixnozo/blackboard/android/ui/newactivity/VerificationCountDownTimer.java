package org.ixnozo.blackboard.android.ui.newactivity;

import android.os.CountDownTimer;
import android.widget.Button;

import org.ixnozo.blackboard.android.R;

/**
 * The wait before another verification code may be asked for: the code button shows the seconds
 * left and takes no clicks until the time is over.
 */
class VerificationCountDownTimer extends CountDownTimer {

    static final long WAIT_MILLIS = 60000;

    private final Button button;

    VerificationCountDownTimer(RegisterCreateAccountActivity activity, long millisInFuture, long countDownInterval) {
        this(activity.verificationCodeButton, millisInFuture, countDownInterval);
    }

    VerificationCountDownTimer(ResetVerificationPasswordActivity activity, long millisInFuture, long countDownInterval) {
        this(activity.getCodeButton, millisInFuture, countDownInterval);
    }

    private VerificationCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(button.getResources().getString(R.string.old_code_wait, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.old_code_again);
    }
}
