/*
 * Starts the member share screen from the member list and hands over the current classroom under
 * the extra key classRoom. No result is awaited, since startActivity is used.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Shares members' contact cards with the class. */
class ShareClick implements View.OnClickListener {
    private final ClassMemberActivity activity;

    ShareClick(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassMembersShareActivity.class);
        intent.putExtra("classRoom", activity.classroom);
        activity.startActivity(intent);
    }
}
