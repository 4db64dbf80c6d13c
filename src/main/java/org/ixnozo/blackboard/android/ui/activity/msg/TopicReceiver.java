/*
 * Ignores the intent's contents: every broadcast it receives triggers MsgInfoActivity.onRefresh,
 * the same reload the refresh button starts.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "action.receiver.topic.updated": a topic changed, the messages are loaded again. */
class TopicReceiver extends BroadcastReceiver {
    private final MsgInfoActivity activity;

    TopicReceiver(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onRefresh();
    }
}
