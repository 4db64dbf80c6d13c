package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Asks before reminding everyone who has not read the message. */
class ReminderClickListener implements View.OnClickListener {
    private final MsgReadActivity activity;

    ReminderClickListener(MsgReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showReminderDialog("是否确定给未查看的人发送语音提醒？");
    }
}
