/*
 * Confirm button of ClassListActivity's RejectDialog. The dialog closes at once, and a background
 * job removes the refused application through ClassService by classroom id. On success that
 * Classroom is taken out of joinedClassrooms and joinedAdapter is notified.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.ui.dialog.RejectDialog;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** The rejection was seen: the refused application leaves the joined list. */
class RejectConfirmListener implements View.OnClickListener {
    private final ClassListActivity activity;
    private final RejectDialog dialog;
    private final Classroom classroom;
    private final int position;

    RejectConfirmListener(ClassListActivity activity, RejectDialog dialog, Classroom classroom, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.classroom = classroom;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the call, so it is gone while the request is still running.
        dialog.dismiss();
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).removeApplication(classroom.getId());
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // The Classroom is removed by object rather than by the stored position, so the
                // right row goes even if the list changed while the call ran.
                activity.joinedClassrooms.remove(classroom);
                activity.joinedAdapter.notifyDataSetChanged();
            }
        });
    }
}
