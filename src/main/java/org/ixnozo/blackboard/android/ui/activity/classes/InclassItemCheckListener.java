/*
 * Keeps MemberApplyManagerActivity.inclassApplyIds in step with a row's check box, then refreshes
 * the select-all state.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.ApplyListAdapter;

/** An application to join's check box. */
class InclassItemCheckListener implements ApplyListAdapter.OnCheckChangedListener {
    private final MemberApplyManagerActivity activity;

    InclassItemCheckListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(int position, boolean checked) {
        String id = activity.inclassUsers.get(position).getId();
        // Removing first and adding only when checked keeps one copy at most. Checking twice
        // leaves one entry, and unchecking an absent id changes nothing.
        activity.inclassApplyIds.remove(id);
        if (checked) {
            activity.inclassApplyIds.add(id);
        }
        activity.updateInclassSelectAll();
    }
}
