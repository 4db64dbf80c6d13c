/*
 * Next-step handler for RegisterSecondActivity: after validateInput passes, it stores a
 * RegisterRequest on the activity and runs AccountService.register as an async job. On success it
 * opens RegisterThirdActivity with the phone number and role, then finishes itself. The request is
 * kept on the activity because both the background step and onComplete read it.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.RegisterRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Registers the account with the code and password (a teacher, role 0, with the invitation
 * number too); then the profile photo step follows.
 */
class RegisterSecondNextClickListener implements View.OnClickListener {
    private final RegisterSecondActivity activity;

    RegisterSecondNextClickListener(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is built or sent when validation fails.
        if (!activity.validateInput()) {
            return;
        }
        // Role 0 chooses createTeacher with the invitation number; every other role value uses
        // createParent, which takes no invitation number.
        activity.registerRequest = activity.role == 0
                ? RegisterRequest.createTeacher(activity.invitationNum, activity.validationCode, activity.phoneNum, activity.password)
                : RegisterRequest.createParent(activity.validationCode, activity.phoneNum, activity.password);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(AccountService.class).register(activity.registerRequest);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Intent intent = new Intent(activity, RegisterThirdActivity.class);
                intent.putExtra("extra_phone_num", activity.phoneNum);
                // The role passed on comes from the built request, not directly from
                // activity.role.
                intent.putExtra("extra_role_value", activity.registerRequest.getRole());
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
