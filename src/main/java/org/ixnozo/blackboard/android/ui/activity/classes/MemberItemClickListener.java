/*
 * Toggles a tapped contact's id in ClassAddMemberActivity's selectedMemberIds, then rebinds the
 * adapter and refreshes the title.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A tapped member is chosen, or no longer. */
class MemberItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassAddMemberActivity activity;

    MemberItemClickListener(ClassAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = activity.members.get(position).getId();
        // remove returns true only when the id was present, so one call both deselects and detects
        // the state. For example, a first tap on id "u1" adds it and a second tap removes it.
        if (!activity.selectedMemberIds.remove(userId)) {
            activity.selectedMemberIds.add(userId);
        }
        activity.memberAdapter.setData(activity.members, activity.selectedMemberIds);
        activity.updateTitle();
    }
}
