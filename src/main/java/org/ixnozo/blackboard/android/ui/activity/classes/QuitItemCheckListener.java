/*
 * Flips the selected state of one application to leave, by applicant id in
 * MemberApplyManagerActivity's quitApplyIds, then rebinds quitAdapter and refreshes the select-all
 * state.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.ApplyListAdapter;

/** An application to leave is chosen, or no longer. */
class QuitItemCheckListener implements ApplyListAdapter.OnSelectListener {
    private final MemberApplyManagerActivity activity;

    QuitItemCheckListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int position) {
        String id = activity.quitUsers.get(position).getId();
        // This is the same toggle as QuitItemClickListener: a failed remove means the id was
        // absent, so it is added.
        if (!activity.quitApplyIds.remove(id)) {
            activity.quitApplyIds.add(id);
        }
        activity.quitAdapter.setData(activity.quitUsers, activity.quitApplyIds);
        activity.updateQuitSelectAll();
    }
}
