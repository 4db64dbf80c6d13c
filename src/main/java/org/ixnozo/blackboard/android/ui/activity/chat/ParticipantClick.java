/*
 * Opens MemberActivity with the edit screen's current topic and message as extras under "topic"
 * and "message", without waiting for a result.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.MemberActivity;

/** The topic's members. */
class ParticipantClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    ParticipantClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MemberActivity.class);
        // The topic loaded at click time is the one sent, including a copy refreshed by
        // LoadTopicTask.
        intent.putExtra("topic", activity.topic);
        intent.putExtra("message", activity.message);
        activity.startActivity(intent);
    }
}
