package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A topic of the class changed: the messages are loaded again. */
class TopicUpdateReceiver extends BroadcastReceiver {
    private final ClassActionActivity activity;

    TopicUpdateReceiver(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onRefresh();
    }
}
