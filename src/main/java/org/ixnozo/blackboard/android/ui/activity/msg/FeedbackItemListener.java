/*
 * On a tap on a feedback row, sets the activity's currentType to typeOkay and then opens the
 * feedback dialog for that row's ReadMsg.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.ui.adapter.FeedbackListAdapter;
import org.ixnozo.blackboard.android.ui.model.ReadMsg;

/** A member's row: that member can be reminded. */
class FeedbackItemListener implements FeedbackListAdapter.ItemListener {
    private final FeedBackListActivity activity;

    FeedbackItemListener(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ReadMsg readMsg) {
        activity.currentType = activity.typeOkay;
        activity.showFeedbackDialog(readMsg);
    }
}
