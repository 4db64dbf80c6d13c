/*
 * Changes the survey answer when an option view is clicked, keeping selectedOptions and each
 * view's toggled state in step.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.ui.view.SurveyOptionView;

/**
 * Chooses an option or takes it back: a single-choice survey keeps one option, a multiple-choice
 * one at most its maximum.
 */
class OptionClickListener implements View.OnClickListener {
    private final SurveyActivity activity;
    private final SurveyOptionView optionView;

    OptionClickListener(SurveyActivity activity, SurveyOptionView optionView) {
        this.activity = activity;
        this.optionView = optionView;
    }

    @Override
    public void onClick(View v) {
        String key = optionView.getKey();
        // A second tap on a chosen option just takes it back.
        if (activity.selectedOptions.remove(key)) {
            optionView.toggle();
            return;
        }
        if (!activity.survey.isMultiChoose()) {
            // Single choice: every other chosen option is removed and its view toggled off before
            // the new one is added.
            for (SurveyOptionView other : activity.optionViews) {
                if (activity.selectedOptions.remove(other.getKey())) {
                    other.toggle();
                }
            }
        } else if (activity.selectedOptions.size() >= activity.survey.getMaxOptionalNum()) {
            // Multiple choice: with a maximum of 2 and two already chosen, a third tap shows a
            // toast and changes nothing.
            Toast.makeText(activity, "最多选择" + activity.survey.getMaxOptionalNum() + "项", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.selectedOptions.add(key);
        optionView.toggle();
    }
}
