/*
 * Builds the activation request from the registration screen's fields as soon as it is
 * constructed. It sends the request in the background and, on success, writes the send time, the
 * countdown and the prompt back into that same activity.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import org.ixnozo.blackboard.protocol.request.Request;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Has a verification code sent to the number being registered, then starts the wait before the
 * next one. A teacher's request carries the invitation code.
 */
class SendCodeTask extends AsyncJob.Adapter<Boolean> {

    private final RegisterCreateAccountActivity activity;
    private final ActivationRequest request;

    SendCodeTask(RegisterCreateAccountActivity activity) {
        this.activity = activity;
        // The fields are read at construction, so later edits to the phone number do not change
        // this request.
        request = new ActivationRequest(activity.phoneNumber);
        // The invitation code is set for every role, not only for teachers.
        request.setInvitationNumber(activity.invitationCode);
        // Role mapping: userRole 0 gives the teacher role, 2 gives the student role, and any other
        // value, such as 1, gives the parent role.
        request.setRole(activity.userRole == 0 ? Request.ROLE_TEACHER
                : activity.userRole == 2 ? Request.ROLE_STUDENT : Request.ROLE_PARENT);
    }

    @Override
    public Boolean runInBackground() {
        return Injections.getBean(AccountService.class).activate(request);
    }

    @Override
    public void onComplete(Boolean sent) {
        // A null result is treated like false.
        if (Boolean.TRUE.equals(sent)) {
            // VerificationClickListener measures its wait from this time, so a new code can be
            // requested only after WAIT_MILLIS have passed.
            activity.lastSentTime = System.currentTimeMillis();
            // Starting the shared countdown disables the code button and shows the seconds left on
            // it.
            activity.countDownTimer.start();
            activity.verifyPromptText.setText(activity.getString(R.string.old_code_sent, activity.phoneNumber));
        } else {
            Toast.makeText(activity, R.string.old_code_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // An exception shows the same toast as a failed send. Neither the send time nor the
        // countdown is touched.
        Toast.makeText(activity, R.string.old_code_failed, Toast.LENGTH_SHORT).show();
    }
}
