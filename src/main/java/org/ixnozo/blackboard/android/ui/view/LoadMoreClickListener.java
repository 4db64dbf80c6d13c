package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/** Tapping the footer loads more, as pulling it up does. */
class LoadMoreClickListener implements View.OnClickListener {

    private final PullUpDownListView listView;

    LoadMoreClickListener(PullUpDownListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoadMore();
    }
}
