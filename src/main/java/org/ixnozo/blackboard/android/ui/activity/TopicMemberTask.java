/*
 * Async job for MemberActivity that fetches the users of one topic id through MessageService. In
 * onComplete it switches the activity to topic mode, replaces its members list and installs a
 * fresh MemberListAdapter on the list view. SurveyMemberTask does the same for a survey.
 */
package org.ixnozo.blackboard.android.ui.activity;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the members of a topic and lists them. */
class TopicMemberTask extends AsyncJob.Adapter<List<UserView>> {
    private final MemberActivity activity;
    private final String topicId;

    TopicMemberTask(MemberActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public List<UserView> runInBackground() {
        return Injections.getBean(MessageService.class).getTopicMembers(topicId);
    }

    @Override
    public void onComplete(List<UserView> members) {
        activity.mode = activity.topicMode;
        activity.members.clear();
        activity.members.addAll(members);
        // A new adapter is made on each load, wrapping the same members list the activity holds.
        activity.adapter = new MemberListAdapter(activity, activity.members);
        activity.listView.setAdapter(activity.adapter);
        activity.setupAdapter();
    }
}
