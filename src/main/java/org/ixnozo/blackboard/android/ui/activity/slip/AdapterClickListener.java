package org.ixnozo.blackboard.android.ui.activity.slip;

import org.ixnozo.blackboard.android.ui.adapter.MessageAdapter;

/** A tap on a slip closes the keyboard and the bottom panels. */
class AdapterClickListener implements MessageAdapter.OnItemClickListener {
    private final SlipActivity activity;

    AdapterClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        activity.hideKeyboard();
        activity.switchBottomPanel(0);
    }
}
