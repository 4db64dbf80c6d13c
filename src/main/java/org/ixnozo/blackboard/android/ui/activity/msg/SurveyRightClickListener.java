/*
 * Opens SurveyResultActivity with the current survey as the "survey" extra, but only while the
 * survey reports itself open; otherwise the click does nothing.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;

/** An open survey's results. */
class SurveyRightClickListener implements View.OnClickListener {
    private final SurveyActivity activity;

    SurveyRightClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.survey.isOpen()) {
            return;
        }
        Intent intent = new Intent(activity, SurveyResultActivity.class);
        intent.putExtra("survey", activity.survey);
        activity.startActivity(intent);
    }
}
