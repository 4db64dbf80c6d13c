package org.ixnozo.blackboard.android.ui.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.ixnozo.blackboard.android.R;

/**
 * The footer of the app's lists (a load-more view): loading, failed, or the end of the list,
 * which shows under its rows (a list with no rows shows no footer).
 */
public class DefaultEmptyView extends LoadMoreView {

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
        setLoadMoreStatus(state);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_default_empty;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.default_empty_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.default_empty_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.default_empty_end;
    }
}
