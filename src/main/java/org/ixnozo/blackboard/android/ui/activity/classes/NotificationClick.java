/*
 * Closes ClassActionActivity's message-type chooser and opens MsgAddActivity for the current
 * classroom, also passing the marker "classaction" under the same key.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddActivity;

/** A notice to the class. */
class NotificationClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    NotificationClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMsgTypeChooser();
        Intent intent = new Intent(activity, MsgAddActivity.class);
        intent.putExtra("classroom", activity.currentClassroom);
        // NotificationTypeClick opens the same screen with neither of these extras.
        intent.putExtra("classaction", "classaction");
        activity.startActivity(intent);
    }
}
