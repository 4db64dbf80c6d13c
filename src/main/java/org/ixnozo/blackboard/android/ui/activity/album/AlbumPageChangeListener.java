/*
 * Keeps the pager's select toggle in step with the page: whenever a page becomes selected, the
 * toggle is checked exactly when that page's path is in selectedPaths.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.support.v4.view.ViewPager;

/** The toggle shows whether the image now in the pager is selected. */
class AlbumPageChangeListener implements ViewPager.OnPageChangeListener {
    private final AlbumActivity activity;

    AlbumPageChangeListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes imagePaths, the same list the pager pages through.
        activity.selectedToggle.setChecked(activity.selectedPaths.contains(activity.imagePaths.get(position)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
