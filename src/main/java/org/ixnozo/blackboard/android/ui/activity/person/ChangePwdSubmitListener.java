/*
 * Checks the three password fields on the change-password screen and, if they pass, sends the
 * change to the account service in a background job. The checks run in order, and the first
 * failure shows a toast and stops, so the request is only built from input that passed all three.
 * The job runs through the activity's task runner. On success the screen shows a confirmation and
 * closes; on failure it shows a toast and stays open for another try.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.android.util.PasswordValidator;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.ChangePasswordRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Changes the password: the new one must be valid and typed twice alike. */
class ChangePwdSubmitListener implements View.OnClickListener {
    private final ChangePwdActivity activity;

    ChangePwdSubmitListener(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String original = activity.getInputText(activity.currentPwdEdit);
        String password = activity.getInputText(activity.newPwdEdit);
        // The current password is only checked for being non-empty; no other rule applies to it
        // here.
        if (StringUtils.isEmpty(original)) {
            Toast.makeText(activity, R.string.password_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PasswordValidator.isValid(password)) {
            Toast.makeText(activity, R.string.password_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        // A valid new password with a confirmation that differs by even one character stops here
        // with the mismatch toast.
        if (!StringUtils.isEqual(password, activity.getInputText(activity.confirmPwdEdit))) {
            Toast.makeText(activity, R.string.password_confirm_not_equal, Toast.LENGTH_SHORT).show();
            return;
        }
        // Final so the anonymous job can capture it; it is filled on the UI thread before the job
        // starts.
        final ChangePasswordRequest request = new ChangePasswordRequest();
        request.setOriginal(original);
        request.setPassword(password);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(AccountService.class).changePassword(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, R.string.update_password_success, Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
