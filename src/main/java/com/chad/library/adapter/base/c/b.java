package com.chad.library.adapter.base.c;

import com.chad.library.R;

/**
 * Fixes the layout and the three view ids that the parent class switches between.
 */
public final class b extends a_2 {

    @Override
    public int c() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int d() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int e() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int f() {
        return R.id.load_more_load_end_view;
    }
}
