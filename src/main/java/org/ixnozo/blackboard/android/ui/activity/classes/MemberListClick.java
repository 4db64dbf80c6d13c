/*
 * Opens ClassMemberActivity for ClassActionActivity's classroom, passing classroomId under
 * "extra_class_id", the key MemberIconClick also uses.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** The class's members. */
class MemberListClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    MemberListClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassMemberActivity.class);
        intent.putExtra("extra_class_id", activity.classroomId);
        // This is a plain start, so no result comes back to ClassActionActivity.
        activity.startActivity(intent);
    }
}
