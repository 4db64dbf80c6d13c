/*
 * Closes the screen that shows the teacher's invitation code when its back control is tapped; it
 * only finishes the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class InviteCodeBackListener implements View.OnClickListener {
    private final GenerateInviteCodeActivity activity;

    InviteCodeBackListener(GenerateInviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
