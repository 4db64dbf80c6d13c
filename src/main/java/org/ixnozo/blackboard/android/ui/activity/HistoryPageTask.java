/*
 * Async job that fetches one history page through the injected MessageService and merges it into
 * the owning BaseMsgListActivity's shared state: loading, messages, lastLoadTime, the adapter and
 * the list view. prepare raises the loading flag and runInBackground issues the request. Then
 * onComplete or exceptionCaught lowers the flag and stops the list view's refresh and load-more
 * indicators.
 */
package org.ixnozo.blackboard.android.ui.activity;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Loads one page of the message history: page 1 (pull down) replaces the list, page 2 (load more)
 * appends the older messages. lastLoadTime keeps the oldest message's time for the next page.
 */
public class HistoryPageTask extends AsyncJob.Adapter<HistoryView> {
    private final BaseMsgListActivity activity;
    private final HistoryRequest request;
    /**
     * A value of 1 clears the list before adding; any other value appends (HistoryLoadTask passes
     * 2 when replace is false).
     */
    private final int page;

    public HistoryPageTask(BaseMsgListActivity activity, HistoryRequest request, int page) {
        this.activity = activity;
        this.request = request;
        this.page = page;
    }

    @Override
    public void prepare() {
        activity.loading = true;
    }

    @Override
    public HistoryView runInBackground() {
        return Injections.getBean(MessageService.class).history(request);
    }

    @Override
    public void onComplete(HistoryView history) {
        activity.loading = false;
        if (page == 1) {
            activity.messages.clear();
        }
        List<MessageView> loaded = history.getMessages();
        activity.messages.addAll(loaded);
        // An empty page leaves lastLoadTime unchanged; otherwise it takes the timestamp of the
        // page's last message.
        if (!loaded.isEmpty()) {
            activity.lastLoadTime = loaded.get(loaded.size() - 1).getTimestamp();
        }
        // The adapter and list view may be null; each is updated only when set.
        if (activity.adapter != null) {
            activity.adapter.setMessages(activity.messages);
        }
        if (activity.listView != null) {
            activity.listView.stopRefresh();
            activity.listView.stopLoadMore();
        }
    }

    @Override
    public void exceptionCaught(Throwable error) {
        activity.loading = false;
        if (activity.listView != null) {
            activity.listView.stopRefresh();
            activity.listView.stopLoadMore();
        }
    }
}
