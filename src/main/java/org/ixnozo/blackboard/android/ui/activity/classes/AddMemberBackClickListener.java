/*
 * Back button on the add-member screen: it finishes the activity and sets no result of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class AddMemberBackClickListener implements View.OnClickListener {
    private final ClassAddMemberActivity activity;

    AddMemberBackClickListener(ClassAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
