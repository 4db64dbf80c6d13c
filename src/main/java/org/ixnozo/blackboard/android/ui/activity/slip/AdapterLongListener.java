package org.ixnozo.blackboard.android.ui.activity.slip;

import org.ixnozo.blackboard.android.ui.adapter.MessageAdapter;
import org.ixnozo.blackboard.protocol.model.Direction;
import org.ixnozo.blackboard.protocol.model.MessageView;

/** A long press on a slip one sent offers to remind the receiver by voice call or SMS. */
class AdapterLongListener implements MessageAdapter.OnItemLongClickListener {
    private final SlipActivity activity;

    AdapterLongListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int position) {
        MessageView message = activity.messages.get(position);
        if (message.getDirection() == Direction.OUTGOING) {
            activity.showSmsDialog(message, position);
        }
    }
}
