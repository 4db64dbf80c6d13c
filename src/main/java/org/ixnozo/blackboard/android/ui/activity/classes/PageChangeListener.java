/*
 * Keeps ClassListActivity's tabs in step with its ViewPager. Each newly selected page index goes
 * to selectTab, and scroll progress and state changes are ignored.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.support.v4.view.ViewPager;

/** Swiping between the lists selects their tab. */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ClassListActivity activity;

    PageChangeListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is the page index, so the tabs must be in the same order as the pages.
        activity.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
