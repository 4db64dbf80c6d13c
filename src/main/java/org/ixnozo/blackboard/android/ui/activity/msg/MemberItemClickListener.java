/*
 * Toggles the tapped member in or out of the chosen receivers, changing userIds and userNames
 * together.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.widget.AdapterView;

import org.ixnozo.blackboard.android.model.User;

/** A tapped member is chosen, or no longer. */
class MemberItemClickListener implements AdapterView.OnItemClickListener {
    private final MsgAddressChooseActivity activity;

    MemberItemClickListener(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User member = activity.members.get(position);
        // remove returns whether the id was present, and that picks the branch: a chosen member is
        // dropped, any other is added.
        if (activity.userIds.remove(member.getId())) {
            activity.userNames.remove(member.getRealname());
        } else {
            activity.userIds.add(member.getId());
            activity.userNames.add(member.getRealname());
        }
        // The list redraws so the row shows its new state, and the confirm title is refreshed.
        activity.memberAdapter.notifyDataSetChanged();
        activity.updateConfirmTitle();
    }
}
