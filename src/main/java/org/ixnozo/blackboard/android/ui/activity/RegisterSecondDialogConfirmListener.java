/*
 * Dialog confirm handler for RegisterSecondActivity that builds an ActivationRequest from the
 * activity's phone and invitation numbers and runs AccountService.activate as an async job. On
 * success it swaps the visible layout from the second registration form to the wait layout. A
 * failure only shows a toast and leaves the form visible.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** The user agreed to a call: the registration code is sent again by voice and the wait shows. */
class RegisterSecondDialogConfirmListener implements DialogInterface.OnClickListener {
    private final RegisterSecondActivity activity;

    RegisterSecondDialogConfirmListener(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declared final so the anonymous job can read it; it holds the phone and invitation
        // numbers as they are when the dialog button is pressed.
        final ActivationRequest request = new ActivationRequest();
        request.setMobile(activity.phoneNum);
        request.setInvitationNumber(activity.invitationNum);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(AccountService.class).activate(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                activity.rootLayoutSecond.setVisibility(View.GONE);
                activity.waitLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
