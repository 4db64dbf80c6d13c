/*
 * Checks the class name and works out the manager name. It then fills both prepared requests held
 * by the add-class screen and creates the class on a background job. Which request is sent depends
 * on whether any classes or members were chosen. On success it broadcasts action.classroom.updated
 * and hands the returned classroom to the success screen; on failure it shows a toast and leaves
 * the form open.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Creates the class under the typed name, signed by the teacher's name; with members or classes
 * chosen, they are added at once. The success screen follows.
 */
class CreateClassClickListener implements View.OnClickListener {
    private final ClassAddActivity activity;

    CreateClassClickListener(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String name = activity.getInputText(activity.nameInput);
        // An empty name ends the click here with a toast, and nothing is sent.
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(activity, "请输入班级名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no identity field, the name starts empty. An empty typed name falls back to the
        // current user's real name, and stays empty when no user is loaded.
        String managerName = activity.identityInput == null ? "" : activity.getInputText(activity.identityInput);
        if (StringUtils.isEmpty(managerName) && activity.currentUser != null) {
            managerName = activity.currentUser.getRealname();
        }
        // True when either list has at least one entry; a null list and an empty list both count
        // as nothing chosen. For example, no classes and two member ids give true.
        final boolean withMembers = (activity.selectedClassIds != null && !activity.selectedClassIds.isEmpty())
                || (activity.selectedMemberIds != null && !activity.selectedMemberIds.isEmpty());
        // Both requests are filled before the job starts, because the background method reads them
        // from the activity.
        activity.createRequest.setName(name);
        activity.createRequest.setManagerName(managerName);
        activity.addMembersRequest.setName(name);
        activity.addMembersRequest.setManagerName(managerName);
        activity.addMembersRequest.setClassroomIds(activity.selectedClassIds);
        activity.addMembersRequest.setUsers(activity.selectedMemberIds);
        activity.executeTask(new AsyncJob.Adapter<ClassroomView>() {
            @Override
            public ClassroomView runInBackground() {
                ClassService service = Injections.getBean(ClassService.class);
                // withMembers is final so the anonymous job can capture it.
                return withMembers ? service.createClassroom(activity.addMembersRequest) : service.createClassroom(activity.createRequest);
            }

            @Override
            public void onComplete(ClassroomView classroom) {
                // The broadcast goes out before this screen finishes, so listeners can reload the
                // class lists.
                activity.sendBroadcast(new Intent("action.classroom.updated"));
                Intent intent = new Intent(activity, ClassAddSuccessActivity.class);
                intent.putExtra("classroom", classroom);
                activity.startActivity(intent);
                // Finishing drops the form from the back stack, so going back from the success
                // screen does not return to it.
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "创建失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
