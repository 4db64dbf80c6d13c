/*
 * Opens InviteByContactsActivity with the inviting activity's classroom under the extra key
 * "classroom", started for a result with request code 0.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Invites from the phone's contacts. */
class MailListClickListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    MailListClickListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, InviteByContactsActivity.class);
        // The receiving screen must read the classroom back under this same key.
        intent.putExtra("classroom", activity.classroom);
        activity.startActivityForResult(intent, 0);
    }
}
