/*
 * Rebuilds the applied-ID set of the visible list from the select-all checkbox. It then passes the
 * users and that set to the list's adapter so the rows redraw.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Chooses all applications of the tab shown, or none. */
class SelectAllListener implements View.OnClickListener {
    private final MemberApplyManagerActivity activity;

    SelectAllListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean all = activity.selectAllBox.isChecked();
        // A visible in-class list picks the join tab. Any other visibility falls through to the
        // quit list.
        if (activity.inclassList.getVisibility() == View.VISIBLE) {
            // Cleared first, so unchecking the box leaves the set empty.
            activity.inclassApplyIds.clear();
            if (all) {
                activity.inclassApplyIds.addAll(activity.inclassSelectedIds);
            }
            activity.inclassAdapter.setData(activity.inclassUsers, activity.inclassApplyIds);
        } else {
            activity.quitApplyIds.clear();
            if (all) {
                activity.quitApplyIds.addAll(activity.quitSelectedIds);
            }
            activity.quitAdapter.setData(activity.quitUsers, activity.quitApplyIds);
        }
    }
}
