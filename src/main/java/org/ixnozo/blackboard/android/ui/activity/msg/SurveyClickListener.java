/*
 * Hides the message-type choice on MsgInfoActivity first, then starts SurveyEditActivity, leaving
 * MsgInfoActivity open beneath it.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;

/** Publish a survey. */
class SurveyClickListener implements View.OnClickListener {
    private final MsgInfoActivity activity;

    SurveyClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMsgTypeView();
        activity.startActivity(new Intent(activity, SurveyEditActivity.class));
    }
}
