/*
 * Broadcast receiver that reloads ClassMemberActivity's members by running a new
 * MemberLoadCallback on any intent it receives.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The class's members changed: they are loaded again. */
class MemberReceiver extends BroadcastReceiver {
    private final ClassMemberActivity activity;

    MemberReceiver(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // classId is read when the broadcast arrives, and each broadcast gets a fresh job.
        activity.executeTask(new MemberLoadCallback(activity, activity.classId));
    }
}
