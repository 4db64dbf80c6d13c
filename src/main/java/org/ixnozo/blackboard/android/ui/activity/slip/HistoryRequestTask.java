/*
 * Fetches a page of conversation history off the main thread, then merges it into the activity's
 * message list and updates the paging state. The oldest loaded timestamp becomes the cursor for
 * the next request. The refresh flag is cleared on both success and failure, so another pull can
 * start.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import java.util.List;

import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Loads earlier slips of the conversation (page 1 replaces the list's top) and keeps the oldest
 * one's time for the next page.
 */
class HistoryRequestTask extends AsyncJob.Adapter<HistoryView> {
    private final SlipActivity activity;
    private final HistoryRequest request;
    private final int page;

    HistoryRequestTask(SlipActivity activity, HistoryRequest request, int page) {
        this.activity = activity;
        this.request = request;
        this.page = page;
    }

    @Override
    public HistoryView runInBackground() {
        return Injections.getBean(SlipService.class).history(request);
    }

    @Override
    public void onComplete(HistoryView history) {
        List<MessageView> loaded = history.getMessages();
        for (MessageView message : loaded) {
            // contains relies on MessageView equality to skip slips already shown, and each new
            // slip goes to index 0. A page listed newest first, [m3, m2, m1], therefore ends as
            // [m1, m2, m3], oldest on top.
            if (!activity.messages.contains(message)) {
                activity.messages.add(0, message);
            }
        }
        // An empty page leaves the cursor unchanged.
        if (!loaded.isEmpty()) {
            activity.timestamp = loaded.get(loaded.size() - 1).getTimestamp();
        }
        activity.historyLoaded = true;
        activity.isRefreshing = false;
        activity.collectAudioPlayers();
        activity.adapter.notifyDataSetChanged();
        // loadCount++ runs only when page is 1. The first such load gets the default mode, while
        // later page-1 loads and any other page get the top mode.
        activity.setTranscriptMode(page == 1 && activity.loadCount++ == 0 ? activity.transcriptMode : activity.transcriptModeTop);
        activity.initRefresh();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // On failure the list is untouched and only the refresh state resets, so the user can pull
        // again.
        activity.isRefreshing = false;
        activity.initRefresh();
    }
}
