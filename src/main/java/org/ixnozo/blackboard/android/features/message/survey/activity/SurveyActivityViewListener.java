/*
 * Reports a click on the results control to EventDispatcher, then hands it to
 * SurveyActivity.onResultClick.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SurveyActivityViewListener implements View.OnClickListener {

    private final SurveyActivity activity;

    SurveyActivityViewListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onResultClick(v);
    }
}
