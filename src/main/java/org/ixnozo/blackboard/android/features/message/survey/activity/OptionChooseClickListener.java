/*
 * Forwards a click on one survey option view to its SurveyActivity, first reporting the click to
 * EventDispatcher, so the activity receives both the tapped OptionChooseView and the clicked view.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView;

final class OptionChooseClickListener implements View.OnClickListener {

    private final SurveyActivity activity;
    /**
     * The option widget this listener was built for; it is fixed per instance, so each option view
     * needs its own listener.
     */
    private final OptionChooseView optionView;

    OptionChooseClickListener(SurveyActivity activity, OptionChooseView optionView) {
        this.activity = activity;
        this.optionView = optionView;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onOptionClick(optionView, v);
    }
}
