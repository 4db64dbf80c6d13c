/*
 * Reports a click on the survey's audio control to EventDispatcher, then hands it to
 * SurveyActivity.onAudioClick.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SurveyActivityPlayListener implements View.OnClickListener {

    private final SurveyActivity activity;

    SurveyActivityPlayListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onAudioClick(v);
    }
}
