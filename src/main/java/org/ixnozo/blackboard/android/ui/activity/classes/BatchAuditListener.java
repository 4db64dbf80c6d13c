/*
 * Background job that sends a prepared batch quit-audit request to ClassService. On success it
 * broadcasts a class-member update and reloads both application lists with ApplyLoadListener. On
 * failure it only shows a toast.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Answers the chosen applications to leave; the applications are loaded again. */
class BatchAuditListener extends AsyncJob.Adapter<Void> {
    private final MemberApplyManagerActivity activity;
    private final BatchAuditQuitClassroomRequest request;

    BatchAuditListener(MemberApplyManagerActivity activity, BatchAuditQuitClassroomRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(ClassService.class).auditQuit(request);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        activity.sendBroadcast(new Intent("action.receiver.classroomupdatememeber.updated"));
        // The class id for the reload comes from the activity, not from the request.
        activity.executeTask(new ApplyLoadListener(activity, activity.classId));
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
    }
}
