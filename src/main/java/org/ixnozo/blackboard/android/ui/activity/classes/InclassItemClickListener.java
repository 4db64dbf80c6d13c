/*
 * A row tap toggles the applicant's id in inclassApplyIds. The users and the selection are then
 * pushed back into the adapter, and the select-all state is updated.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A tapped application to join is chosen, or no longer. */
class InclassItemClickListener implements AdapterView.OnItemClickListener {
    private final MemberApplyManagerActivity activity;

    InclassItemClickListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = activity.inclassUsers.get(position).getId();
        // remove returns false for an id not yet chosen, which is then added; an id already chosen
        // is dropped.
        if (!activity.inclassApplyIds.remove(userId)) {
            activity.inclassApplyIds.add(userId);
        }
        // Passing both lists lets the adapter redraw the check marks from the current selection.
        activity.inclassAdapter.setData(activity.inclassUsers, activity.inclassApplyIds);
        activity.updateInclassSelectAll();
    }
}
