/*
 * Opens the invite screen for the current class, passing both the classroom object and its id.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Invite members to the class. */
class InviteClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    InviteClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassInviteActivity.class);
        intent.putExtra("classroom", activity.currentClassroom);
        // classroomId is the action screen's own field, and it is sent next to the classroom
        // object under extra_class_id.
        intent.putExtra("extra_class_id", activity.classroomId);
        activity.startActivity(intent);
    }
}
