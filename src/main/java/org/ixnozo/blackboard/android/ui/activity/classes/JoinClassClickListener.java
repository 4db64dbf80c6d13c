/*
 * Checks the identity fields on the join screen and builds a JoinClassroomRequest from the class
 * id and the typed text. It sends the request on a background job. On success it shows a toast,
 * sets result 2 and closes; on failure it shows a toast and stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Applies to join the class under the typed name with the typed note; result 2 closes the search too. */
class JoinClassClickListener implements View.OnClickListener {
    private final JoinTheClassActivity activity;

    JoinClassClickListener(JoinTheClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the check fails, the screen's errorMsg is shown and no request is sent.
        if (!activity.validateIdentity()) {
            Toast.makeText(activity, activity.errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is built on the main thread and captured as final for the background call.
        final JoinClassroomRequest request = new JoinClassroomRequest();
        request.setClassroomId(activity.classroom.getId());
        // The display name is the typed identity, and the message is the typed verification note.
        request.setDisplayName(activity.getInputText(activity.identityEdit));
        request.setMessage(activity.getInputText(activity.verifyEdit));
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).joinClassroom(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "已申请加入班级", Toast.LENGTH_SHORT).show();
                // The result is set before finish, so the search screen receives 2.
                activity.setResult(2);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                // The screen stays open on failure so the user can try again.
                Toast.makeText(activity, "加入班级失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
