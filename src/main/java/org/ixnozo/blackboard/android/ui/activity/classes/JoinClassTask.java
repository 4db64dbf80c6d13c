/*
 * Background job that finds a class by code and opens JoinTheClassActivity for it, waiting for a
 * result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Finds the class by its number and offers to join it (result 1 clears the number, 2 closes). */
class JoinClassTask extends AsyncJob.Adapter<ClassroomView> {
    private final ClassJoinActivity activity;
    private final String code;

    JoinClassTask(ClassJoinActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public ClassroomView runInBackground() {
        // code is the number the user typed, captured when the task was built.
        return Injections.getBean(ClassService.class).findClassroom(code);
    }

    @Override
    public void onComplete(ClassroomView classroom) {
        // A null result and an exception both end in the same not-found toast.
        if (classroom == null) {
            Toast.makeText(activity, "没有找到该班级", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, JoinTheClassActivity.class);
        intent.putExtra("classroom", classroom);
        // JoinClassClickListener sets result 2 on the join screen, and that result comes back to
        // ClassJoinActivity through this request code 0.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "没有找到该班级", Toast.LENGTH_SHORT).show();
    }
}
