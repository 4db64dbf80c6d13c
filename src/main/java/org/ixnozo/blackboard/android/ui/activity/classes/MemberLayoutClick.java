/*
 * Opens ClassMembersShareList for a result with request code 0, passing the activity's
 * userListJson under "userList".
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Chooses which members to share. */
class MemberLayoutClick implements View.OnClickListener {
    private final ClassMembersShareActivity activity;

    MemberLayoutClick(ClassMembersShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassMembersShareList.class);
        // The members travel as the JSON text the activity already holds, not as parsed users.
        intent.putExtra("userList", activity.userListJson);
        activity.startActivityForResult(intent, 0);
    }
}
