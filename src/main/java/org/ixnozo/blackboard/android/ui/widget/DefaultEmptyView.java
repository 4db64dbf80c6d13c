package org.ixnozo.blackboard.android.ui.widget;

import com.chad.library.adapter.base.c.a_2;

import org.ixnozo.blackboard.android.R;

/**
 * The footer of the app's lists (a load-more view): loading, failed, or the end of the list,
 * which shows under its rows (a list with no rows shows no footer).
 */
public class DefaultEmptyView extends a_2 {

    public static final int STYLE_DEFAULT = 0;
    /** The state whose view is the end of the list (the third view). */
    public static final int EMPTY = 4;

    private int style = STYLE_DEFAULT;

    public DefaultEmptyView() {
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setState(int state) {
        a(state);
    }

    @Override
    public int c() {
        return R.layout.view_default_empty;
    }

    @Override
    protected int d() {
        return R.id.default_empty_loading;
    }

    @Override
    protected int e() {
        return R.id.default_empty_fail;
    }

    @Override
    protected int f() {
        return R.id.default_empty_end;
    }
}
