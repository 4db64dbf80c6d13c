/*
 * Reads the invitation code from the upgrade screen and checks its format on the UI thread. If it
 * passes, a background job asks the user service to upgrade the account; a code that fails the
 * check shows a toast and sends nothing. On success the screen shows a toast and closes; on
 * failure it shows a toast and stays open for another try.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.android.util.PasswordValidator;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Upgrades the account to a teacher's with the typed invitation code. */
class UpgradeClickListener implements View.OnClickListener {
    private final MeUpgradeTeacherActivity activity;

    UpgradeClickListener(MeUpgradeTeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Final so the anonymous job can capture it.
        final String code = activity.getInputText(activity.inviteCodeEdit);
        // Only the format is checked here; a well-formed code can still fail in the upgrade call,
        // which leads to exceptionCaught.
        if (!PasswordValidator.isInvitationCode(code)) {
            Toast.makeText(activity, "请输入正确的教师邀请码!", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(UserService.class).upgradeTeacher(code);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "升级成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "升级失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
