/*
 * Click handler on the member-share screen. It checks that a class number was typed, then fills
 * the activity's transfer request with that number, the source class if there is one, and the
 * chosen member ids. It sends the request in the background: success shows a toast and closes the
 * screen, failure shows a toast and keeps it open.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Shares the chosen members into the class with the typed number. */
class ConfirmClick implements View.OnClickListener {
    private final ClassMembersShareActivity activity;

    ConfirmClick(ClassMembersShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String code = activity.getInputText(activity.classNoEdit);
        // An empty number stops here with a prompt, and nothing is sent.
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(activity, "请输入班级号!", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.transferRequest.setClassroom(code);
        // With no share classroom, the from-classroom field keeps whatever value the request
        // already had.
        if (activity.shareClassroom != null) {
            activity.transferRequest.setFromClassroom(activity.shareClassroom.getId());
        }
        activity.transferRequest.setMembers(activity.selectedUserIds);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                // The job reads the activity's shared request field, so the field must be fully
                // filled before the task is queued.
                Injections.getBean(ClassService.class).transferMembers(activity.transferRequest);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
