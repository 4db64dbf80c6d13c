/*
 * Receiver that reloads both class lists through ClassroomLoadCallback in refresh mode on each
 * broadcast it gets.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A class changed: both lists are loaded again. */
class ClassroomUpdatedReceiver extends BroadcastReceiver {
    private final ClassListActivity activity;

    ClassroomUpdatedReceiver(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true makes the load stop the list's pull-refresh indicator when it completes.
        activity.executeTask(new ClassroomLoadCallback(activity, true));
    }
}
