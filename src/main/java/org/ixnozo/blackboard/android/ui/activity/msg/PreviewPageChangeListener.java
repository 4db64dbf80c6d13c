/*
 * Keeps the picked-image preview's currentPosition and page indicator in step with the selected
 * page.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.support.v4.view.ViewPager;

import org.ixnozo.blackboard.android.R;

/** The indicator follows the page shown. */
class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ImagePreviewPagerActivity activity;

    PreviewPageChangeListener(ImagePreviewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPosition = position;
        // Pages are zero-based but shown from 1: page 0 of 4 shows 1 and 4; the total is read from
        // the adapter on each change.
        activity.indicator.setText(activity.getString(R.string.viewpager_indicator, position + 1, activity.pager.getAdapter().getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
