package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/** Tapping the footer loads more, as pulling it up does. */
class LoadMoreClickListener2 implements View.OnClickListener {

    private final PullDownListView listView;

    LoadMoreClickListener2(PullDownListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoadMore();
    }
}
