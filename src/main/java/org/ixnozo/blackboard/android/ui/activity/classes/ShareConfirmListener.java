/*
 * Returns the share list's chosen user IDs to the caller as the extra_user_id string list with
 * RESULT_OK, then closes. The result is set before finish so that it reaches the caller.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Hands the chosen members back. */
class ShareConfirmListener implements View.OnClickListener {
    private final ClassMembersShareList activity;

    ShareConfirmListener(ClassMembersShareList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putStringArrayListExtra("extra_user_id", activity.userIds);
        activity.setResult(android.app.Activity.RESULT_OK, data);
        activity.finish();
    }
}
