/*
 * Opens SlipActivity addressed to the sender of the tapped message, taking the message from
 * ClassActionActivity's messages at the adapter position.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.slip.SlipActivity;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;

/** A sender's avatar opens a private slip to the sender. */
class MsgAvatarClick implements MessageListAdapter.OnAvatarClickListener {
    private final ClassActionActivity activity;

    MsgAvatarClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarClick(int position) {
        Intent intent = new Intent(activity, SlipActivity.class);
        // position must index the same messages list the adapter shows, or another sender is
        // picked.
        intent.putExtra("receiver", activity.messages.get(position).getSender());
        activity.startActivity(intent);
    }
}
