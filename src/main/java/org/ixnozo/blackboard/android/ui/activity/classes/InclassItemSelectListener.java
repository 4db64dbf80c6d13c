/*
 * Adapter select callback that does the same toggle as the row click, keyed by position into
 * inclassUsers.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.ApplyListAdapter;

/** An application to join is chosen, or no longer. */
class InclassItemSelectListener implements ApplyListAdapter.OnSelectListener {
    private final MemberApplyManagerActivity activity;

    InclassItemSelectListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int position) {
        String id = activity.inclassUsers.get(position).getId();
        // Example: with ids [a], selecting the row with id b gives [a, b]; selecting it again
        // gives [a].
        if (!activity.inclassApplyIds.remove(id)) {
            activity.inclassApplyIds.add(id);
        }
        activity.inclassAdapter.setData(activity.inclassUsers, activity.inclassApplyIds);
        // Recomputed after each toggle so the select-all control matches the list.
        activity.updateInclassSelectAll();
    }
}
