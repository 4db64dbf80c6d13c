package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Back: what was typed is kept as the draft. */
class LeftLayoutClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    LeftLayoutClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDraft();
        activity.finish();
    }
}
