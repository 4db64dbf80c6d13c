/*
 * Tab click handler for the class list. The tab index, 0 for created and 1 for joined, selects the
 * tab header, moves the pager to the same page and then reloads the classrooms.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The "created" (0) and "joined" (1) tabs. */
class ActionClick implements View.OnClickListener {
    private final ClassListActivity activity;
    private final int tab;

    ActionClick(ClassListActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(tab);
        activity.viewPager.setCurrentItem(tab);
        activity.loadClassrooms();
    }
}
