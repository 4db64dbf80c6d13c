/*
 * When a page becomes selected, the preview screen records it as currentPosition, rewrites the
 * indicator and checks the toggle if that image is still selected.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.support.v4.view.ViewPager;

import org.ixnozo.blackboard.android.R;

/** The indicator and the toggle follow the page shown. */
class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
    private final PreviewImageActivity activity;

    PreviewPageChangeListener(PreviewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // SelectToggleClickListener reads currentPosition to know which image the toggle refers
        // to, so it must be updated here.
        activity.currentPosition = position;
        // Positions start at 0, so on page 0 of 5 the viewpager_indicator format is given 1 and 5.
        activity.indicatorText.setText(activity.getString(R.string.viewpager_indicator, position + 1, activity.pager.getAdapter().getCount()));
        activity.selectToggle.setChecked(activity.selectedUrls.contains(activity.imageUrls.get(position)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
