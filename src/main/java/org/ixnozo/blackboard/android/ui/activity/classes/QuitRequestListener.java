/*
 * Background job that sends a prepared QuitClassroomRequest through ClassService. On success it
 * broadcasts "action.classroom.updated", shows a toast that the application was submitted, sets
 * result code 2 and finishes ClassQuitActivity. On failure it only shows a toast, and the screen
 * stays open for another try.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.request.QuitClassroomRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sends the application to leave the class; the class lists are told and the screen closes. */
class QuitRequestListener extends AsyncJob.Adapter<Void> {
    private final ClassQuitActivity activity;
    private final QuitClassroomRequest request;

    QuitRequestListener(ClassQuitActivity activity, QuitClassroomRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(ClassService.class).quitClassroom(request);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        // The broadcast is sent before finish, so receivers of this action can refresh their class
        // data.
        activity.sendBroadcast(new Intent("action.classroom.updated"));
        Toast.makeText(activity, "已提交退班申请", Toast.LENGTH_SHORT).show();
        // Code 2 is set only on success, so the caller sees it only once the application was
        // accepted by the call.
        activity.setResult(2);
        activity.finish();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
    }
}
