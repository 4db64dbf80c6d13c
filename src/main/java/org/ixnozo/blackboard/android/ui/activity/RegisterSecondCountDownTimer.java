package org.ixnozo.blackboard.android.ui.activity;

import android.os.CountDownTimer;
import android.view.View;

/** Shows the seconds left before the code may be sent again; at the end offers the resend. */
class RegisterSecondCountDownTimer extends CountDownTimer {
    private final RegisterSecondActivity activity;

    RegisterSecondCountDownTimer(RegisterSecondActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.counterText.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        activity.waitLayout.setVisibility(View.GONE);
        activity.rootLayoutSecond.setVisibility(View.VISIBLE);
    }
}
