/*
 * Opens SlipUpdateDetailsActivity with the class's current name and its classroom object, and
 * waits for a result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.slip.SlipUpdateDetailsActivity;

/** Renames the class; the new name comes back as "class_name_info". */
class EditClassNameClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    EditClassNameClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SlipUpdateDetailsActivity.class);
        // The name is taken from the on-screen text rather than the classroom object, so a rename
        // already shown is the one that gets edited.
        intent.putExtra("class_name_info", activity.classNameText.getText().toString());
        intent.putExtra("classRoom", activity.classroom);
        // Request code 0, which the info screen's result handling has to match.
        activity.startActivityForResult(intent, 0);
    }
}
