/*
 * Loads one classroom's message history page by page into the list owned by MessageListPresenter.
 * setClassroomId must be called before refresh or loadHistory. The shared loading flag keeps one
 * request in flight at a time. A cached answer is shown only until the first network answer
 * arrives. A network answer replaces the list on a first page or extends it on load-more, and it
 * moves lastTimestamp forward as the paging cursor.
 */
package org.ixnozo.blackboard.android.features.message.home.presenter;

import com.google.common.base.Optional;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.present.MessageFilter;

import java.util.List;

import org.ixnozo.blackboard.android.features.message.home.view.MessageHomeView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class HistoryMessageListPresenter extends MessageListPresenter {

    protected String classroomId;
    /**
     * Becomes true with the first network-branch answer; after that, cached answers are handled
     * like network ones instead of replacing the list.
     */
    private boolean loaded;

    public HistoryMessageListPresenter(MessageHomeView view) {
        super(view);
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    @Override
    List<Message> loadMessages(MessageFilter messageFilter) {
        ClassroomFacade.getInstance().removeHiddenApplets(messageFilter.getMessages());
        List<Message> items = messageFilter.filter(classroomId);
        return items;
    }

    @Override
    public void refresh(boolean debug) {
        loadHistory(false, 18);
    }

    public void loadHistory(boolean loadMore, int pageSize) {
        checkClassroomId();

        // A call while a request is pending is dropped, not queued; loading is cleared again in
        // both onValue and onError.
        if (loading) {
            return;
        }
        loading = true;
        // Load-more continues from the lastTimestamp of the previous network answer; a first page
        // passes 0L.
        addRequests(ClassroomFacade.getInstance().fetchHistoryMessages(classroomId, loadMore ? lastTimestamp : 0L, pageSize).addListener(new
                ValueListener.ValueListenerBase<HistoryMessage>() {
                    @Override
                    public void onValue(HistoryMessage historyMessage) {
                        onHistoryLoaded(historyMessage);
                    }

                    public void onHistoryLoaded(HistoryMessage historyMessage) {
                        loading = false;
                        boolean mayHaveMore = false;
                        Optional<MessageHomeView> optional = getView2();
                        // With no view or a null answer nothing is rendered and finishRefresh is
                        // not called, although loading is already reset.
                        if (optional.isPresent() && historyMessage != null) {
                            // Cached answers are rendered without finishing load-more and leave
                            // lastTimestamp unchanged.
                            if (historyMessage.isFromCache() && !loaded) {
                                setMessages(historyMessage.getMessages());
                                renderMessages(getMessages(), false);
                            } else {
                                loaded = true;
                                if (!loadMore) {
                                    getMessages().clear();
                                }
                                getMessages().addAll(historyMessage.getMessages());
                                lastTimestamp = historyMessage.getLastTimestamp();
                                // More pages are expected only when all three hold: the server
                                // reports more, this page is non-empty, and the total size is
                                // positive. For example, hasMore true with an empty page stops
                                // paging.
                                if (historyMessage.isHasMore() && historyMessage.getMessages() != null && !historyMessage.getMessages().isEmpty()
                                        && historyMessage.getTotalSize() > 0L) {
                                    mayHaveMore = true;
                                }
                                if (getMessages().isEmpty() && mayHaveMore) {
                                    loadHistory(true, pageSize);
                                } else {
                                    // setMessages drops duplicate ids and sorts in place;
                                    // renderMessages with true also calls finishLoadMore.
                                    setMessages(getMessages());
                                    renderMessages(getMessages(), true);
                                }

                                // Called whenever no further page is expected, whether or not the
                                // list holds messages.
                                if (!mayHaveMore) {
                                    optional.get().showEmpty2();
                                }
                            }
                            optional.get().finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Does nothing to the view when it is already gone.
                        loading = false;
                        finishRefreshAndShowEmpty();
                    }
                }));

    }

    private void checkClassroomId() {
        ContentUtils.requireNonNull(classroomId, "classroomId");
    }
}
