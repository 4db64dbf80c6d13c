/*
 * From the class list, hides the message type chooser and opens the survey editor with no
 * classroom or other extras, unlike the class action screen.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.SurveyEditActivity;

class SurveyTypeClick implements View.OnClickListener {
    private final ClassListActivity activity;

    SurveyTypeClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideChooseMsgType();
        activity.startActivity(new Intent(activity, SurveyEditActivity.class));
    }
}
