/*
 * Saves the current selection, then returns the chosen class ids under addclass and the member ids
 * under adduser with result code 400, and finishes.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Hands the chosen members and classes back (result 400) and keeps them for next time. */
class ConfirmMembersClickListener implements View.OnClickListener {
    private final ClassAddMemberActivity activity;

    ConfirmMembersClickListener(ClassAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The selection is saved before the result is built.
        activity.saveSelection();
        Intent data = new Intent();
        data.putStringArrayListExtra("addclass", activity.selectedClassIds);
        data.putStringArrayListExtra("adduser", activity.selectedMemberIds);
        activity.setResult(400, data);
        activity.finish();
    }
}
