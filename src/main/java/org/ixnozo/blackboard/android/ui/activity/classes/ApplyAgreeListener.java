/*
 * Background job that sends one join-audit decision, agree or refuse, for a list of user ids to
 * ClassService. On success it broadcasts a class-member update and starts an ApplyLoadListener to
 * reload both application lists. On failure it only shows a toast.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Agrees to (or refuses) the chosen applications to join; the applications are loaded again. */
class ApplyAgreeListener extends AsyncJob.Adapter<Void> {
    private final MemberApplyManagerActivity activity;
    private final String classId;
    private final List<String> userIds;
    private final boolean agree;

    ApplyAgreeListener(MemberApplyManagerActivity activity, String classId, List<String> userIds, boolean agree) {
        this.activity = activity;
        this.classId = classId;
        // The ids are copied into a new list, so later changes to the caller's selection do not
        // change what is sent.
        this.userIds = new ArrayList<String>(userIds);
        this.agree = agree;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(ClassService.class).auditJoin(classId, userIds, agree);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        activity.sendBroadcast(new Intent("action.receiver.classroomupdatememeber.updated"));
        // The reload runs after the broadcast. It fetches fresh join and quit lists, so the
        // audited users drop out of the screen.
        activity.executeTask(new ApplyLoadListener(activity, classId));
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
    }
}
