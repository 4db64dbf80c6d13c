package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;

/** "Load more" at the list's end loads older messages. */
class MsgLoadMore implements MessageListAdapter.OnLoadMoreListener {
    private final ClassActionActivity activity;

    MsgLoadMore(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.onLoadMore();
    }
}
