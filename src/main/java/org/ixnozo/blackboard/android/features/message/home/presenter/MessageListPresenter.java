/*
 * Owns the message list shown by a MessageHomeView and keeps it current from three sources
 * subscribed in the constructor. Message changes add messages through the subclass's loadMessages
 * and remove or revoke the ids in the filter's tags. User changes rebind senders. Attitude
 * receipts on the RxBus clear unread state and send the receipt. List changes run under lock and
 * end in setMessages (dedupe and sort) and renderMessages (push to the view).
 */
package org.ixnozo.blackboard.android.features.message.home.presenter;

import com.google.common.collect.Lists;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.chathelper.SenderBinder;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.request.message.MessageReceiptRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;
import com.ixravel.logic.present.MessageFilter;

import com.common.module.model.MessageReceipt;
import com.common.module.rx.RxBusUtils;

import java.util.Comparator;
import java.util.List;

import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper;
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther;
import org.ixnozo.blackboard.android.features.message.home.view.MessageHomeView;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public abstract class MessageListPresenter extends BasePresenter<MessageHomeView> {
    /**
     * Set and cleared by subclasses to keep loads from overlapping.
     */
    boolean loading;

    /**
     * getMessages returns this same list, so callers' changes show in later renders.
     */
    private final List<Message> messages = Lists.newArrayList();

    long lastTimestamp = 0;

    /**
     * Java monitors are reentrant, so refreshMessagesByFilter can call setMessages and
     * renderMessages, which lock again, without blocking itself.
     */
    final Object lock = new Object();

    MessageListPresenter(MessageHomeView view) {
        super(view);
        subscribeAttitudeChanges();
        addRequests(MessageFacade.getInstance().observeMessageChanges().subscribe(new ValueListener.ValueListenerBase<MessageFilter>() {
            @Override
            public void onValue(MessageFilter filter) {
                refreshMessagesByFilter(filter);
            }
        }));
        addRequests(MessageFacade.getInstance().observeUsers().subscribe(new ValueListener.ValueListenerBase<List<User>>() {
            @Override
            public void onValue(List<User> users) {
                refreshMessagesByUsers(users);
            }
        }));
    }

    /** New or changed messages of the filter go in; the ids in its tags leave (one's own leave a revoke note). */
    private void refreshMessagesByFilter(MessageFilter filter) {
        synchronized (lock) {
            // Must run before removeIf: one's own tagged messages become notes with id
            // "<id>_revoke", which removeIf no longer matches. Example: tags [a] on [a by me, b]
            // gives [a_revoke, b].
            revokeMessages(filter.getTags(), messages);
            messages.removeIf(message -> filter.getTags().contains(message.getId()));
            // New results go to the front, but setMessages re-sorts afterwards, so the front
            // position does not fix the shown order.
            messages.addAll(0, loadMessages(filter));
            setMessages(messages);
            renderMessages(messages, false);
        }
    }

    private void refreshMessagesByUsers(List<User> users) {
        synchronized (lock) {
            // Renders only when bindSenders reports a change.
            if (SenderBinder.bindSenders(messages, users)) {
                prepareMessages(messages);
                renderMessages(messages, false);
            }
        }
    }

    /**
     * Fills UI fields and drops duplicate ids but, unlike setMessages, does not re-sort; it is
     * skipped when the view is gone.
     */
    private void prepareMessages(List<Message> messages) {
        if (getView2().isPresent()) {
            MessageUiFieldHelper.INSTANCE.fillMessageUiFields(messages);
            ContentUtils.removeDuplicates(messages, Message::getId);
        }
    }

    private void subscribeAttitudeChanges() {
        // Unread state is cleared locally and in MessageFacade before the receipt is sent, so it
        // stays cleared even if sending fails.
        addDisposable(RxBusUtils.getOrCreateSubject(getView2(), "MESSAGE_RECEIPT_ATTITUDE_CHANGED", MessageReceipt.class).subscribe(messageReceipt -> {
            Message messagePresent = messageReceipt.getMessage();
            if (messagePresent == null) {
                return;
            }

            if (messagePresent.getUnreadCount() > 0) {
                messagePresent.setUnreadCount(0);
            }
            MessageFacade.getInstance().clearUnread(messagePresent.getId());

            MessageReceiptRequest request = new MessageReceiptRequest();
            request.setMessageId(messageReceipt.getMessage().getId());
            request.setAttitude(messageReceipt.getReceipt());
            MessageFacade.getInstance().sendReceipt(request)
                    .addListener(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse booleanResponse) {
                            updateAttitude(booleanResponse);
                        }

                        public void updateAttitude(BooleanResponse response) {
                            // The local attitude changes only on success and only when the message
                            // already has a receipt object; onError is not overridden here.
                            if (response.isSuccessful() && messageReceipt.getMessage().getReceipt() != null) {
                                messageReceipt.getMessage().getReceipt().setAttitude(messageReceipt.getReceipt());
                            }
                        }
                    });
        }));
    }

    /**
     * Maps a change filter to the messages to add; it is called under lock from
     * refreshMessagesByFilter.
     */
    abstract List<Message> loadMessages(MessageFilter messageFilter);

    /**
     * Works in place; when the view is gone the list is neither filled nor sorted.
     */
    void setMessages(List<Message> messages) {
        synchronized (lock) {
            if (getView2().isPresent()) { // 假如 presenter 未销毁
                MessageUiFieldHelper.INSTANCE.fillMessageUiFields(messages);
                sortMessages(messages);
            }
        }
    }

    /**
     * Duplicates go before sorting; overriding getComparator changes the order used.
     */
    protected void sortMessages(List<Message> messages) {
        ContentUtils.removeDuplicates(messages, Message::getId);
        ListSorter.sort(messages, getComparator());
    }

    void renderMessages(List<Message> messages, boolean showEmpty) {
        synchronized (lock) {
            if (getView2().isPresent()) {
                getView2().get().showData(messages);
                if (showEmpty) {
                    getView2().get().finishLoadMore();
                }
            }
        }
    }

    /**
     * HistoryMessageListPresenter ignores the debug flag.
     */
    public abstract void refresh(boolean debug);

    protected Comparator<Message> getComparator() {
        return IConstant.Config.messageComparator;
    }

    void finishRefreshAndShowEmpty() {
        if (getView2().isPresent()) {
            getView2().get().finishRefresh();
            getView2().get().showEmpty2();
        }
    }

    /**
     * Messages sent by others are left here and leave through removeIf. The note keeps the
     * original's timestamp, so it takes the original's time.
     */
    private void revokeMessages(List<String> revoke, List<Message> messages) {
        if (revoke == null || revoke.isEmpty()) return;
        for (String revokeId : revoke) {
            for (int i = 0; i < messages.size(); i++) {
                // 消息 ID 与撤回 ID 相等且由自己发出时，替换为撤回提示
                if (StringUtils.equalsNullSafe(messages.get(i).getId(), revokeId) && StringUtils.equalsNullSafe(messages.get(i).getSenderId(), Myself.get().getUserId())) {
                    MessageOther other = new MessageOther("MSG_REVOKE", "");
                    other.setTimestamp(messages.get(i).getTimestamp());
                    other.setId(String.format("%s_revoke", messages.get(i).getId()));
                    messages.set(i, other);
                }
            }
        }
    }

    /**
     * The lock covers only the return; callers use the live list outside it.
     */
    protected List<Message> getMessages() {
        synchronized (lock) {
            return messages;
        }
    }
}
