package org.ixnozo.blackboard.android.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * The face panel's pages: a PageViewAdapter under the name the panel uses.
 */
public class ViewPagerAdapter extends PageViewAdapter {

    public ViewPagerAdapter(List<View> pages) {
        super(pages);
    }
}
