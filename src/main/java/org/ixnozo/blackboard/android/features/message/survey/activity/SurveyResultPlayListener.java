/*
 * Reports a click on the result screen's play button to EventDispatcher, then calls
 * SurveyResultActivity.playAudio to start the survey audio.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SurveyResultPlayListener implements View.OnClickListener {

    private final SurveyResultActivity activity;

    SurveyResultPlayListener(SurveyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.playAudio(v);
    }
}
