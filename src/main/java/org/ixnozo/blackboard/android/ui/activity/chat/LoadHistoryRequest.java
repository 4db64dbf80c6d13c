/*
 * Fetches one page of history from the server through MessageService.history on a background job.
 * It keeps the last message's timestamp, merges the page into the shown list and redraws. Success
 * and failure both end with stopRefresh.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the topic's statements from the server and merges them into the list. */
class LoadHistoryRequest extends AsyncJob.Adapter<HistoryView> {
    private final ChatActivity activity;
    private final HistoryRequest request;
    private final int page;

    LoadHistoryRequest(ChatActivity activity, HistoryRequest request, int page) {
        this.activity = activity;
        this.request = request;
        this.page = page;
    }

    @Override
    public HistoryView runInBackground() {
        return Injections.getBean(MessageService.class).history(request);
    }

    @Override
    public void onComplete(HistoryView history) {
        List<MessageView> loaded = history.getMessages();
        // An empty page leaves timestamp unchanged. Otherwise timestamp takes the last element's
        // value; for example, messages stamped 100, 90 and 80 set it to 80.
        if (!loaded.isEmpty()) {
            activity.timestamp = loaded.get(loaded.size() - 1).getTimestamp();
        }
        // The first argument here is requestSize, where PublishOpinionTask passes msgTypeOutgoing.
        activity.mergeMessages(activity.requestSize, loaded);
        activity.refreshAudioPlayers();
        activity.chatAdapter.notifyDataSetChanged();
        activity.stopRefresh();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // On failure the refresh still ends, and the message list is left unchanged.
        activity.stopRefresh();
    }
}
