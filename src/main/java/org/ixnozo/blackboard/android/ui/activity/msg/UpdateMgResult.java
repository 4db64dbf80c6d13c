/*
 * Fetches the survey by id through MessageService in the background, then replaces
 * SurveyResultActivity's survey and redraws the options.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.SurveyView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the survey's current results and shows them. */
class UpdateMgResult extends AsyncJob.Adapter<SurveyView> {
    private final SurveyResultActivity activity;
    private final String surveyId;

    UpdateMgResult(SurveyResultActivity activity, String surveyId) {
        this.activity = activity;
        this.surveyId = surveyId;
    }

    @Override
    public SurveyView runInBackground() {
        return Injections.getBean(MessageService.class).getSurvey(surveyId);
    }

    @Override
    public void onComplete(SurveyView survey) {
        // Assigned before renderOptions, so the redraw uses the freshly fetched survey.
        activity.survey = survey;
        activity.renderOptions();
    }
}
