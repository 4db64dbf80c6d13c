/*
 * Toggles a tapped application to leave in quitApplyIds by its user id, then rebinds quitAdapter
 * and refreshes the select-all state.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A tapped application to leave is chosen, or no longer. */
class QuitItemClickListener implements AdapterView.OnItemClickListener {
    private final MemberApplyManagerActivity activity;

    QuitItemClickListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = activity.quitUsers.get(position).getId();
        if (!activity.quitApplyIds.remove(userId)) {
            activity.quitApplyIds.add(userId);
        }
        // The rebind lets the rows reflect the new selection. QuitItemSelectListener updates the
        // ids without this rebind.
        activity.quitAdapter.setData(activity.quitUsers, activity.quitApplyIds);
        activity.updateQuitSelectAll();
    }
}
