/*
 * Confirms keeping a name that clashes with one already in the class: the same-name dialog closes
 * and the join goes ahead through the static save. save builds a JoinClassroomRequest from
 * SetMyNameActivity's fields and sends it in a background job. On success the activity finishes
 * with result code 2. On failure a toast is shown and the screen stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** The name is kept although the class has it already. */
class NameConflictConfirmListener implements View.OnClickListener {
    private final SetMyNameActivity activity;
    private final CheckChildNameResponse response;

    NameConflictConfirmListener(SetMyNameActivity activity, CheckChildNameResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        activity.sameNameDialog.dismiss();
        save(activity);
    }

    /** Joins the class with the name (as the parent of the named child unless it is the user's own); result 2 closes the join screens. */
    static void save(final SetMyNameActivity activity) {
        final JoinClassroomRequest request = new JoinClassroomRequest();
        request.setClassroomId(activity.classroom.getId());
        // For the user's own identity only the display name is sent. For a child the child's name
        // and the parsed relationship are sent too, and the display name becomes realName followed
        // by the relationship text, for example a name plus "妈妈".
        if (activity.isMyself) {
            request.setDisplayName(activity.realName);
        } else {
            request.setChildName(activity.realName);
            request.setRelationship(activity.parseRelationship());
            request.setDisplayName(activity.realName + activity.relationship);
        }
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).joinClassroom(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // The screen finishes only after the server call returns, so a failed join leaves
                // the user here to try again.
                activity.setResult(2);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
