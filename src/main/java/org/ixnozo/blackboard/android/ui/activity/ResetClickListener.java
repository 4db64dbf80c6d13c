/*
 * Reset handler for ForgetPasswordActivity that reads the mobile input and checks it with
 * PasswordValidator.isMobile. It then runs AccountService.sendPasswordCode as an async job and, on
 * success, opens ResetPasswordActivity with the number. RightClickListener calls this same
 * onClick, so both buttons behave alike.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.android.util.PasswordValidator;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sends a reset code to the typed mobile, then asks for the code and the new password. */
class ResetClickListener implements View.OnClickListener {
    private final ForgetPasswordActivity activity;

    ResetClickListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Declared final so the anonymous job can capture the value read at click time.
        final String mobile = activity.getInputText(activity.mobileInput);
        // An invalid number stops here with a toast; no request is sent.
        if (!PasswordValidator.isMobile(mobile)) {
            Toast.makeText(activity, "请输入有效的手机号码!", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(AccountService.class).sendPasswordCode(mobile);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Intent intent = new Intent(activity, ResetPasswordActivity.class);
                intent.putExtra("extra_phone_num", mobile);
                // ForgetPasswordActivity is not finished, so back returns to it.
                activity.startActivity(intent);
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
