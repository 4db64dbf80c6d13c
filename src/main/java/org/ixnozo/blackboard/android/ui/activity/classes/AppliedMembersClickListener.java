/*
 * Opens the member-application manager for the class shown on the info screen, passing the class
 * id and the class name.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** The applications to join or leave the class. */
class AppliedMembersClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    AppliedMembersClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MemberApplyManagerActivity.class);
        intent.putExtra("extra_class_id", activity.classId);
        // The name is read from the text view, so it matches what the screen shows at the moment
        // of the click.
        intent.putExtra("classname", activity.classNameText.getText().toString());
        activity.startActivity(intent);
    }
}
