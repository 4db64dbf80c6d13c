/*
 * Turns the options chosen in SurveyActivity into a VoteSurveyRequest and sends it through
 * MessageService as a task. Once the vote is stored, the survey screen is replaced by
 * SurveyResultActivity.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.request.VoteSurveyRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Votes for the chosen options, then shows the results. */
class SubmitClickListener implements View.OnClickListener {
    private final SurveyActivity activity;

    SubmitClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With nothing chosen, a toast asks for a choice and no request is sent.
        if (activity.selectedOptions.isEmpty()) {
            Toast.makeText(activity, "请选择选项", Toast.LENGTH_SHORT).show();
            return;
        }
        final VoteSurveyRequest request = new VoteSurveyRequest();
        request.setSurveyId(activity.survey.getId());
        // Copied into a new list, so later taps on the form cannot change the request while it is
        // being sent.
        request.setOptionKeys(new ArrayList<String>(activity.selectedOptions));
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(MessageService.class).voteSurvey(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Intent intent = new Intent(activity, SurveyResultActivity.class);
                intent.putExtra("survey", activity.survey);
                activity.startActivity(intent);
                // Finished after starting the results screen, so Back from the results does not
                // return to the voting form.
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
