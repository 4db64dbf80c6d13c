/*
 * Next-step handler for ResetPasswordActivity: after validateInput passes, buildResetRequest fills
 * the activity's resetRequest and an async job sends it through AccountService.changeNewPassword.
 * On success a toast is shown and LoginActivity opens with the phone number as username. On
 * failure only a toast appears and the form stays.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.AccountService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sets the new password with the code; then back to the login with the mobile filled in. */
class ResetPasswordNextClickListener implements View.OnClickListener {
    private final ResetPasswordActivity activity;

    ResetPasswordNextClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateInput()) {
            return;
        }
        // Must run before the job, since runInBackground reads activity.resetRequest.
        activity.buildResetRequest();
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(AccountService.class).changeNewPassword(activity.resetRequest);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "密码重置成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("username", activity.phoneNum);
                // CLEAR_TOP closes any screens above an existing LoginActivity, which drops the
                // forget and reset screens when the login is below them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "密码重置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
