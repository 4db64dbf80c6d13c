/*
 * Finishes the SurveyActivity it was built with on every click of the view it is set on.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class SurveyBackListener implements View.OnClickListener {
    private final SurveyActivity activity;

    SurveyBackListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
