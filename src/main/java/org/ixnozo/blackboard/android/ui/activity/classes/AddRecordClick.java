/*
 * Opens the message-add screen for the class being viewed, handing it the current classroom and a
 * classaction marker.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddActivity;

/** A member who may speak publishes a notice to the class. */
class AddRecordClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    AddRecordClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MsgAddActivity.class);
        intent.putExtra("classroom", activity.currentClassroom);
        // The classaction extra holds its own key as its value, so it works only as a marker of
        // this entry point.
        intent.putExtra("classaction", "classaction");
        activity.startActivity(intent);
    }
}
