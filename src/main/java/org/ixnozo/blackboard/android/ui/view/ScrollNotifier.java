package org.ixnozo.blackboard.android.ui.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * A scroll listener of PullUpDownListView that is also told when the list's header or footer moves.
 */
public interface ScrollNotifier extends AbsListView.OnScrollListener {

    void onPullScroll(View view);
}
