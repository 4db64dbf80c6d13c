/*
 * Toggles the chosen user's id in ClassMembersShareList's userIds when the adapter reports a
 * selection, then rebinds the adapter and updates the count in the title.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter;

/** A member is chosen, or no longer; the count shows on the title. */
class MemberSelectListener implements MemberListAdapter.OnMemberSelectListener {
    private final ClassMembersShareList activity;

    MemberSelectListener(ClassMembersShareList activity) {
        this.activity = activity;
    }

    @Override
    public void onMemberSelect(int position) {
        String id = activity.users.get(position).getId();
        // remove reports whether the id was there, and the id is added only when it was not, so
        // each call flips that user's state.
        if (!activity.userIds.remove(id)) {
            activity.userIds.add(id);
        }
        activity.memberAdapter.setData(activity.users, activity.userIds);
        activity.updateTitleCount();
    }
}
