/*
 * Removes the selected member from the class through the class service in the background. On
 * success it clears the selection, hides the bottom bar and runs MemberLoadCallback to fetch the
 * list again. On failure it shows a toast and keeps the selection.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.model.User;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Takes the chosen member out of the class and lists the members again. */
class SubmitClick implements View.OnClickListener {
    private final ClassMemberActivity activity;

    SubmitClick(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Captured in a final local, so the background job removes this member even if the
        // selection changes while it runs.
        final User member = activity.currentUser;
        // With nothing selected the tap does nothing.
        if (member == null) {
            return;
        }
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).removeMember(activity.classId, member.getId());
                return null;
            }

            @Override
            public void onComplete(Void result) {
                activity.currentUser = null;
                activity.bottomLayout.setVisibility(View.GONE);
                activity.executeTask(new MemberLoadCallback(activity, activity.classId));
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "移除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
