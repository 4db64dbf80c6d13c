package org.ixnozo.blackboard.android.ui.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * A scroll listener of PullDownListView that is also told when the list's header or footer moves.
 */
public interface PullDownScrollListener extends AbsListView.OnScrollListener {

    void onPullDownScroll(View view);
}
