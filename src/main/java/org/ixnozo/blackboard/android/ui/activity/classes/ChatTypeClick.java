/*
 * From the class list, hides the message-type chooser and opens the chat add screen. No classroom
 * extra is passed, unlike the entry from a single class.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.chat.ChatAddActivity;

class ChatTypeClick implements View.OnClickListener {
    private final ClassListActivity activity;

    ChatTypeClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideChooseMsgType();
        activity.startActivity(new Intent(activity, ChatAddActivity.class));
    }
}
