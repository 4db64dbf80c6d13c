/*
 * Drops the chosen class member by clearing the current user, then hides the bottom action panel.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class CancelClick implements View.OnClickListener {
    private final ClassMemberActivity activity;

    CancelClick(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentUser = null;
        activity.bottomLayout.setVisibility(View.GONE);
    }
}
