/*
 * Background job for the join screen. It looks up the given class code together with the user's
 * children and passes the response to showClassroomResult. Any failure shows a not-found toast.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.response.ClassroomAndChildResponse;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Finds the class by its number, with the user's children known to it, and shows it. */
class FindClassCallback extends AsyncJob.Adapter<ClassroomAndChildResponse> {
    private final ClassJoinActivity1 activity;
    /**
     * The class number the user typed, kept for the background call.
     */
    private final String code;

    FindClassCallback(ClassJoinActivity1 activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public ClassroomAndChildResponse runInBackground() {
        return Injections.getBean(ClassService.class).findClassroomAndChildren(code);
    }

    @Override
    public void onComplete(ClassroomAndChildResponse response) {
        // A null response is passed on unchanged; showClassroomResult decides how to handle it.
        activity.showClassroomResult(response);
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // Every exception gives this same toast, network errors included.
        Toast.makeText(activity, "没有找到该班级", Toast.LENGTH_SHORT).show();
    }
}
