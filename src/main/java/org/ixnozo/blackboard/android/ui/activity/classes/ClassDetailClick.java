/*
 * Opens the class info screen for the class being viewed, passing its id under the extra_class_id
 * key.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** The class's settings. */
class ClassDetailClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    ClassDetailClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassInfoActivity.class);
        intent.putExtra("extra_class_id", activity.classroomId);
        activity.startActivity(intent);
    }
}
