/*
 * Reports a click on the title bar's settings icon to EventDispatcher, then calls
 * SurveyResultActivity.onFeedbackClick to open the feedback conditions screen.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SurveyResultBackListener implements View.OnClickListener {

    private final SurveyResultActivity activity;

    SurveyResultBackListener(SurveyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onFeedbackClick(v);
    }
}
