/*
 * Closes the message-type chooser and opens the chat add screen for the current classroom, marking
 * the start with a classaction extra.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.chat.ChatAddActivity;

/** A topic in the class. */
class ChatClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    ChatClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMsgTypeChooser();
        Intent intent = new Intent(activity, ChatAddActivity.class);
        // The current classroom is passed so the new topic is tied to this class.
        intent.putExtra("classroom", activity.currentClassroom);
        intent.putExtra("classaction", "classaction");
        activity.startActivity(intent);
    }
}
