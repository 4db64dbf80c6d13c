package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.SetClassroomDisplayNameRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Checks whether the class already has a child of that name: if so the user is asked whether it is
 * the same child, else the name shown in the class becomes the child's name and relationship.
 */
class CheckChildNameCallback2 extends AsyncJob.Adapter<CheckChildNameResponse> {
    private final MyClassCardActivity activity;
    private final CheckChildNameRequest request;

    CheckChildNameCallback2(MyClassCardActivity activity, CheckChildNameRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public CheckChildNameResponse runInBackground() {
        return Injections.getBean(ClassService.class).checkChildName(request);
    }

    @Override
    public void onComplete(CheckChildNameResponse response) {
        if (response != null && StringUtils.isNotEmpty(response.getMobile())) {
            activity.showSameChildNameDialog(response);
        } else {
            rename(activity, activity.childName + activity.matchedKeyword);
        }
    }

    /** Sets the name shown in the class and shows it. */
    static void rename(final MyClassCardActivity activity, final String displayName) {
        final SetClassroomDisplayNameRequest request = new SetClassroomDisplayNameRequest();
        request.setClassroomId(activity.classroom.getId());
        request.setDisplayName(displayName);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(ClassService.class).setDisplayName(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                activity.remarksNameView.setText(displayName);
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
