/*
 * Fetches the topic again by id on a background job and replaces the edit screen's topic with the
 * fresh copy. It then writes the topic's member count into fullDiscussionStaffText.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.TopicView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the topic anew; the number of its members is shown. */
class LoadTopicTask extends AsyncJob.Adapter<TopicView> {
    private final ChatEditActivity activity;
    private final String topicId;

    LoadTopicTask(ChatEditActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public TopicView runInBackground() {
        return Injections.getBean(MessageService.class).getTopic(topicId);
    }

    @Override
    public void onComplete(TopicView topic) {
        // StopDialogListener, ParticipantClick and DeleteChatClick read activity.topic, so after
        // this they use the fresh copy.
        activity.topic = topic;
        // A null member list counts as 0, so the label shows "0" instead of failing.
        activity.fullDiscussionStaffText.setText(String.valueOf(topic.getMembers() == null ? 0 : topic.getMembers().size()));
    }
}
