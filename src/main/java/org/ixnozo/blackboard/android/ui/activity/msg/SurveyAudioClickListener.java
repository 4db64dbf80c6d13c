/*
 * Every click calls play on SurveyActivity's helper; how repeated taps behave is left to that
 * helper.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Plays the survey's audio. */
class SurveyAudioClickListener implements View.OnClickListener {
    private final SurveyActivity activity;

    SurveyAudioClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.helper.play();
    }
}
