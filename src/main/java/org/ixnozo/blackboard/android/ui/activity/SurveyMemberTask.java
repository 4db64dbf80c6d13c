/*
 * Async job for MemberActivity that fetches the users for one survey id through MessageService. In
 * onComplete it switches the activity to survey mode, replaces its members list and installs a
 * fresh MemberListAdapter on the list view. TopicMemberTask does the same for a topic.
 */
package org.ixnozo.blackboard.android.ui.activity;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the members a survey was sent to and lists them. */
class SurveyMemberTask extends AsyncJob.Adapter<List<UserView>> {
    private final MemberActivity activity;
    private final String surveyId;

    SurveyMemberTask(MemberActivity activity, String surveyId) {
        this.activity = activity;
        this.surveyId = surveyId;
    }

    @Override
    public List<UserView> runInBackground() {
        return Injections.getBean(MessageService.class).getSurveyMembers(surveyId);
    }

    @Override
    public void onComplete(List<UserView> members) {
        // mode is set first, so it is already surveyMode when setupAdapter runs last.
        activity.mode = activity.surveyMode;
        activity.members.clear();
        activity.members.addAll(members);
        activity.adapter = new MemberListAdapter(activity, activity.members);
        activity.listView.setAdapter(activity.adapter);
        activity.setupAdapter();
    }
}
