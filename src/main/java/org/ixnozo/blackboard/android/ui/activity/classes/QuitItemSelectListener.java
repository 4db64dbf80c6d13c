/*
 * Sets one application's selection from its check box state: the user id is put in or taken out of
 * quitApplyIds, then select-all is refreshed. The adapter is not rebound here.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.ApplyListAdapter;

/** An application to leave's check box. */
class QuitItemSelectListener implements ApplyListAdapter.OnCheckChangedListener {
    private final MemberApplyManagerActivity activity;

    QuitItemSelectListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(int position, boolean checked) {
        String id = activity.quitUsers.get(position).getId();
        // Removing first and adding back only when checked keeps the id from appearing twice. For
        // example, two checked events still leave one entry.
        activity.quitApplyIds.remove(id);
        if (checked) {
            activity.quitApplyIds.add(id);
        }
        activity.updateQuitSelectAll();
    }
}
