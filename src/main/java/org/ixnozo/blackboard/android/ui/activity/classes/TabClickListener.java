/*
 * Moves the application manager to the tab this listener was built with. It sets the pager page
 * first, then lets the activity update its tab state to match.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The "join" (0) and "leave" (1) application tabs. */
class TabClickListener implements View.OnClickListener {
    private final MemberApplyManagerActivity activity;
    private final int tab;

    TabClickListener(MemberApplyManagerActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(tab);
        activity.switchTab(tab);
    }
}
