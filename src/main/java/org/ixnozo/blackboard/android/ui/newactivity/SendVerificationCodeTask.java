/*
 * Asks the account service to send an activation code to the given number, off the main thread. On
 * success it stores the send time on the reset screen, starts that screen's countdown and shows
 * the number in the prompt.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Has a verification code sent to the number whose password is reset, then starts the wait
 * before the next one.
 */
class SendVerificationCodeTask extends AsyncJob.Adapter<Boolean> {

    private final ResetVerificationPasswordActivity activity;
    private final String phoneNumber;

    SendVerificationCodeTask(ResetVerificationPasswordActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Boolean runInBackground() {
        // The request carries only the phone number, with no role or invitation code.
        return Injections.getBean(AccountService.class).activate(new ActivationRequest(phoneNumber));
    }

    @Override
    public void onComplete(Boolean sent) {
        // Only TRUE counts as sent. False or null shows the failure toast.
        if (Boolean.TRUE.equals(sent)) {
            // Stored on the reset screen so that it can measure the wait before the next request.
            activity.sendTimestamp = System.currentTimeMillis();
            activity.countDownTimer.start();
            activity.verifyPromptText.setText(activity.getString(R.string.old_code_sent, phoneNumber));
        } else {
            Toast.makeText(activity, R.string.old_code_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // An exception leaves the timestamp and the countdown untouched and shows the same toast
        // as a failed send.
        Toast.makeText(activity, R.string.old_code_failed, Toast.LENGTH_SHORT).show();
    }
}
