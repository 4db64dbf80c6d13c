/*
 * Toggles the tapped member in or out of the selection, keeping receiverIds and selectedNames in
 * step. It then redraws the list and updates the confirm count.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;
import android.widget.AdapterView;

import org.ixnozo.blackboard.android.model.User;

/** A tapped member is chosen, or no longer. */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ChatMemberSelectActivity activity;

    ItemClickListener(ChatMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User member = activity.members.get(position);
        // remove returns true only if the id was present, so this one call both tests for the
        // member and deselects it.
        if (activity.receiverIds.remove(member.getId())) {
            activity.selectedNames.remove(member.getRealname());
        } else {
            activity.receiverIds.add(member.getId());
            activity.selectedNames.add(member.getRealname());
        }
        // Redraws so each row shows the new selection state.
        activity.memberAdapter.notifyDataSetChanged();
        activity.updateConfirmCount();
    }
}
