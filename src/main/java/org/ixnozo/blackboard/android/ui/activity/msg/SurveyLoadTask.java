/*
 * Fetches the survey again through MessageService and stores it on SurveyActivity. It then walks
 * every option's voters and selects and checks each option the signed-in user has voted for.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import java.util.Map;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the survey anew and marks the options the user already voted for. */
class SurveyLoadTask extends AsyncJob.Adapter<SurveyView> {
    private final SurveyActivity activity;
    private final String surveyId;

    SurveyLoadTask(SurveyActivity activity, String surveyId) {
        this.activity = activity;
        this.surveyId = surveyId;
    }

    @Override
    public SurveyView runInBackground() {
        return Injections.getBean(MessageService.class).getSurvey(surveyId);
    }

    @Override
    public void onComplete(SurveyView survey) {
        activity.survey = survey;
        String userId = activity.getAccount().getUserId();
        for (Map.Entry<String, SurveyView.SurveyOptions> entry : survey.getSurveyOptions().entrySet()) {
            for (UserView voter : entry.getValue().getVoters()) {
                // The contains check keeps an option from being added twice. If the user voted for
                // options A and C and A is already selected, only C is added and checked.
                // Selections are only added here, never removed.
                if (voter.getId().equals(userId) && !activity.selectedOptions.contains(entry.getKey())) {
                    activity.selectedOptions.add(entry.getKey());
                    activity.checkOption(entry.getKey());
                }
            }
        }
    }
}
