/*
 * Runs a child-name check for a class join off the UI thread and picks the next step. A response
 * carrying a mobile number means the class already has a child of that name, so the activity shows
 * a same-name dialog. Otherwise join is called at once. join builds a JoinClassroomRequest from
 * the activity's classroom, relationship and label, and runs it as a second background job. On
 * success it closes the screen with result code 2.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Checks whether the class already has a child of that name: if so the user is asked whether it is
 * the same child, else the parent joins at once.
 */
class CheckChildNameCallback extends AsyncJob.Adapter<CheckChildNameResponse> {
    private final ClassJoinActivity1 activity;
    private final CheckChildNameRequest request;

    CheckChildNameCallback(ClassJoinActivity1 activity, CheckChildNameRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public CheckChildNameResponse runInBackground() {
        return Injections.getBean(ClassService.class).checkChildName(request);
    }

    @Override
    public void onComplete(CheckChildNameResponse response) {
        // A null response and a response with an empty mobile both count as no match, and both go
        // straight to joining.
        if (response != null && StringUtils.isNotEmpty(response.getMobile())) {
            activity.showSameNameDialog(response);
        } else {
            join(activity, activity.childName);
        }
    }

    /** Joins the class as the parent (relationship) of the named child; result 2 closes the join screens. */
    static void join(final ClassJoinActivity1 activity, String childName) {
        final JoinClassroomRequest request = new JoinClassroomRequest();
        request.setClassroomId(activity.classroom.getId());
        request.setChildName(childName);
        request.setRelationship(activity.relationship);
        // The display name is the child name followed by the relationship label, for example "Lin"
        // and "'s mum" give "Lin's mum".
        request.setDisplayName(childName + activity.relationshipText);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).joinClassroom(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "已申请加入班级", Toast.LENGTH_SHORT).show();
                // Result 2 is set only on success. On failure the screen stays open and no result
                // is set.
                activity.setResult(2);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "加入班级失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
