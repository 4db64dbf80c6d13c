package org.ixnozo.blackboard.android.ui.view;

import android.support.v4.view.ViewPager;

/**
 * Another page of faces is shown: it becomes the current page and its dot is lit.
 */
class FacePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final AddFaceBottomView view;

    FacePageChangeListener(AddFaceBottomView view) {
        this.view = view;
    }

    @Override
    public void onPageSelected(int position) {
        view.currentPage = position;
        view.updatePointIndicator(position);
    }
}
