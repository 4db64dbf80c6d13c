/*
 * Opens MyClassCardActivity for ClassActionActivity's classroom, passing classroomId under
 * "extra_class_id".
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** A member's own card in the class. */
class MemberIconClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    MemberIconClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MyClassCardActivity.class);
        // MemberListClick passes the id under this same key when it opens ClassMemberActivity.
        intent.putExtra("extra_class_id", activity.classroomId);
        activity.startActivity(intent);
    }
}
