/*
 * Back button on the invite screen. It only finishes ClassInviteActivity and returns no result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class InviteBackListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    InviteBackListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
