package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;

/** A message's state changed in the list: the list is redrawn when the screen shows again. */
class AdapterStateListener implements MessageListAdapter.OnStateListener {
    private final MsgInfoActivity activity;

    AdapterStateListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int position) {
        activity.adapterDirty = true;
    }
}
