/*
 * Reads the topic's locally stored history through MessageService on a background job. It then
 * replaces the activity's message list with that history and refreshes the audio players and the
 * adapter.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.MessageView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Shows the topic's statements kept on the device. */
class LoadHistoryLocalTask extends AsyncJob.Adapter<List<MessageView>> {
    private final ChatActivity activity;
    private final String topicId;

    LoadHistoryLocalTask(ChatActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public List<MessageView> runInBackground() {
        return Injections.getBean(MessageService.class).getLocalHistory(topicId);
    }

    @Override
    public void onComplete(List<MessageView> stored) {
        // Clearing and then calling addAll replaces the list, unlike the merge in
        // LoadHistoryRequest, so any messages already shown are dropped.
        activity.messages.clear();
        activity.messages.addAll(stored);
        // Audio players are refreshed before the adapter is told that the data changed.
        activity.refreshAudioPlayers();
        activity.chatAdapter.notifyDataSetChanged();
    }
}
