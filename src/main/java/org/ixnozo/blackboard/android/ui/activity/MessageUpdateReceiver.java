/*
 * Broadcast receiver tied to one BaseMsgListActivity; on any broadcast it gets, it hands the
 * activity's current messages back to its adapter without fetching anything.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "action.receiver.message.updated": a message changed, the list is redrawn. */
class MessageUpdateReceiver extends BroadcastReceiver {
    private final BaseMsgListActivity activity;

    MessageUpdateReceiver(BaseMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped until both the adapter and the messages are set.
        if (activity.adapter != null && activity.messages != null) {
            activity.adapter.setMessages(activity.messages);
        }
    }
}
