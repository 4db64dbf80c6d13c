/*
 * Adapts a fixed list of ready-made views to a ViewPager: a page is added to the container when
 * the pager asks for it and removed when the pager releases it, and the view itself serves as the
 * page's key.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views.
 */
public class PageViewAdapter extends PagerAdapter {

    private final List<View> pages;

    public PageViewAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so comparing by identity matches a
        // page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem removes the same view from the container, so it has no parent when the pager
        // asks for it again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
