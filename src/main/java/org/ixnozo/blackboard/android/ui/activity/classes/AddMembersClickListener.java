package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Members or whole classes to add to the new class (result 400). */
class AddMembersClickListener implements View.OnClickListener {
    private final ClassAddActivity activity;

    AddMembersClickListener(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, ClassAddMemberActivity.class), 0);
    }
}
