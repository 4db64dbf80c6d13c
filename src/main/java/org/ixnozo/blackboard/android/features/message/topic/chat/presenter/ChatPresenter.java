/*
 * Keeps the ordered list of messages for one bound topic and pushes it to a TopicView. Page
 * requests pass through a one-second throttle into loadMessages, which reads cached replies on a
 * background scheduler and then fetches from the server through checkTopicAndLoad. Both paths add
 * to the shared messages list and call disposeAll, which folds in failed messages from the
 * adapter, drops duplicate ids and sorts by creation time. The list is then shown with floors
 * assigned. Change batches from TopicMessageManager merge new, changed and removed messages and
 * like toggles into the same list and shift the unread page index. bindTopic must come before
 * loads, batches or withdrawals do anything, and setMessageSource before the list is first
 * rebuilt; comment, like, delete and withdraw calls forward to the manager and report to the view
 * or a toast.
 */
package org.ixnozo.blackboard.android.features.message.topic.chat.presenter;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.ListSorter;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.http.request.PublishCommentRequest;
import com.ixravel.logic.http.request.topic.DeleteTopicCommentRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.http.packet.messsagepanel.topic.RequestTopicReplyPacket;
import com.ixravel.logic.model.Like;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.present.TopicMessageBatch;
import com.ixravel.logic.model.topic.TopicMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.message.topic.callback.TopicView;
import org.ixnozo.blackboard.android.features.message.topic.item.TopicMessageAdapter2;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ChatPresenter extends BasePresenter<TopicView> {

    int pendingCount;


    /**
     * Passed unchanged to fetchTopicReplies; set only by reset and setHasMore, never by a server
     * reply.
     */
    private boolean hasMore;   //是否有更多记录
    /**
     * Unread count shown by the view. It is replaced by each server page's noticeMessageUnread,
     * shifted by batch counts with a floor of zero, and zeroed by onNoticeOpened.
     */
    private int pageIndex;
    /**
     * Adapter whose data disposeAll scans for failed messages; it must be set before any load or
     * batch rebuilds the list.
     */
    private TopicMessageAdapter2 messageSource;

    /**
     * Page numbers from requestPage. The constructor subscribes with throttleFirst, so a second
     * request within a second of the first is dropped, not queued.
     */
    private final PublishSubject<Integer> pageRequests = PublishSubject.create();
    /**
     * True while a load started by loadMessages is pending; only checkTopicAndLoad's value and
     * error callbacks clear it.
     */
    boolean loading = false;
    /**
     * Messages of the bound topic, kept in ascending creation time by disposeAll. Index 0 is the
     * oldest and gives the cursor for the next page.
     */
    private List<TopicMessage> messages = new ArrayList<>();
    /**
     * Set by bindTopic. While it or its topic is null, batches, loads and withdrawals return
     * without doing anything.
     */
    private Message currentMessage;


    public ChatPresenter(TopicView view) {
        super(view);

        // Batches from the manager's change stream drive onMessageBatch; the topic stream goes
        // straight to the view.
        addRequests(TopicMessageManager.getInstance().observeMessageChanges().subscribe(new ValueListener.ValueListenerBase<TopicMessageBatch>() {
            @Override
            public void onValue(TopicMessageBatch batch) {
                onMessageBatch(batch);
            }
        }));
        addRequests(TopicMessageManager.getInstance().observeTopicChanges().subscribe(new ValueListener.ValueListenerBase<Topic>() {
            @Override
            public void onValue(Topic topic) {
                if (getView2().isPresent()) {
                    getView2().get().showTopic(topic);
                }
            }
        }));

        // loadMessages runs on the main thread, as do the cache and server callbacks, so they all
        // touch messages and loading from one thread.
        Disposable writeLogs = pageRequests
                .throttleFirst(1000, TimeUnit.MILLISECONDS)  // 每隔1000毫秒只响应一次
                .observeOn(AndroidSchedulers.mainThread())     // 在主线程处理
                .subscribe(page -> loadMessages(page));
        addRequests(writeLogs);
    }


    // New, changed and removed messages of the open topic, and the opinions the user liked (names) or
    // unliked (labels), as ChatSpeechDetailsActivity counts them; the count moves the notice badge.
    private void onMessageBatch(TopicMessageBatch batch) {
        // Batches that arrive before bindTopic, or after the view is gone, are dropped without
        // being merged.
        if (!getView2().isPresent() || currentMessage == null || currentMessage.getTopic() == null) {
            return;
        }
        String topicId = currentMessage.getTopic().getId();
        // Only the batch's messages for this topic are merged with its ids into messages; the
        // result seeds the changed flag.
        boolean changed = ContentUtils.mergeList(batch.filterMessages(topicId), batch.getIds(), messages,
                (c, o) -> c.getId().equals(o.getId()), MessageContent::getId, null, null);
        for (TopicMessage message : messages) {
            boolean liked = batch.getNames().contains(message.getId());
            if (liked || batch.getLabels().contains(message.getId())) {
                // A message without a Like object gets a new one. Example: liked with count 3
                // becomes 4 and ilike true; unliked with count 3 becomes 2 and ilike false. An id
                // in both sets counts as liked.
                Like likes = message.getLikes() != null ? message.getLikes() : new Like();
                likes.setCount(likes.getCount() + (liked ? 1 : -1));
                likes.setIlike(liked);
                message.setLikes(likes);
                changed = true;
            }
        }
        if (batch.getCount() != 0) {
            // Clamped at zero: index 2 with count -5 gives 0, and with count 3 gives 5. A count of
            // 0 leaves the view untouched.
            pageIndex = Math.max(0, pageIndex + batch.getCount());
            getView2().get().setPageIndex(pageIndex);
        }
        if (changed) {
            // disposeAll runs before display so failed messages, dedup and ordering also apply to
            // the merged list.
            disposeAll();
            getView2().get().showMessages(TopicMessageManager.getInstance().assignFloors(messages, 0));
            getView2().get().setEmptyState(messages.isEmpty());
        }
    }

    public void setMessageSource(TopicMessageAdapter2 messageSource) {
        this.messageSource = messageSource;
    }

    public void onNoticeOpened() {
        pageIndex = 0;
        getView2().get().setPageIndex(pageIndex);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Orders by creation time ascending; equal times return -1, so the comparator never returns 0.
     */
    private Comparator<TopicMessage> unregisterEvents() {
        return (TopicMessage m1, TopicMessage m2) ->
                m1.getCreateTime() - m2.getCreateTime() > 0 ? 1 : -1;
    }

    /**
     * Failed messages still in the adapter are copied in so a rebuilt list keeps them. Example:
     * adapter holds failed f1 and messages holds a and b; the list becomes a, b, f1, then loses
     * duplicate ids and is sorted.
     */
    private void disposeAll() {
        List<TopicMessage> failed = new ArrayList<>();
        Observable.fromIterable(messageSource.getData())
                .filter((TopicMessage m) -> m.getStatus() == TopicMessage.Status.FAILED)
                .subscribe(ListAppender.create(failed));

        messages.addAll(failed);

        // 去除重复的记录
        ContentUtils.removeDuplicates(messages,
                new Transformer<MessageContent, String>() {
                    @Override
                    public String transform(MessageContent raw) {
                        return raw.getId();
                    }
                }
        );

        // 消息排序
        ListSorter.sort(messages, unregisterEvents());
    }

    public void deleteComment(DeleteTopicCommentRequest request) {
        // On success the view removes the comment for the same request. On failure a toast shows
        // even when the view is gone, since that branch has no view check.
        TopicMessageManager.getInstance().removeTopicComment(request).a(new ValueListener.ValueListenerBase<BooleanResponse>() {

            @Override
            public void onValue(BooleanResponse value) {
                handleResponse(value);
            }

            public void handleResponse(BooleanResponse response) {
                if (response.isSuccessful()) {
                    if (getView2().isPresent()) {
                        getView2().get().deleteComment(request);
                    }
                } else {
                    ToastUtils.show(R.string.slip_delete_failure);
                }
            }
        });

    }


    /**
     * Calls the manager's removeComment with the topic, message and first reply id. A non-empty
     * list of ids is shown as tags for the topic; null, empty or a missing view are ignored.
     */
    public void loadTopicReplies(final String topicId, final String messageId, String firstReplyId) {
        TopicMessageManager.getInstance()
                .removeComment(topicId, messageId, firstReplyId)
                .a(new ValueListener.ValueListenerBase<List<String>>() {
                    @Override
                    public void onValue(List<String> value) {
                        handleList(value);
                    }

                    public void handleList(List<String> ids) {
                        if (ids == null || ids.isEmpty() || !getView2().isPresent()) return;
                        getView2().get().showTags(ids, topicId);
                    }

                });
    }

    /**
     * 发评论
     */
    public void sendComment(PublishCommentRequest request) {
        // The subscription is kept with the presenter's other requests; commentListener handles
        // both the result and the error.
        addRequests(TopicMessageManager.getInstance().publishComment(request).subscribe(commentListener()));
    }

    // The comment's message comes back (the change stream shows it in the list): the sheet closes.
    private ValueListener<TopicMessage> commentListener() {
        return new ValueListener.ValueListenerBase<TopicMessage>() {
            @Override
            public void onValue(TopicMessage value) {
                if (getView2().isPresent()) {
                    getView2().get().showReplyDialog(value);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (getView2().isPresent()) {
                    getView2().get().onMessageCopied(null);
                }
            }
        };
    }

    /**
     * The view's refreshing flag follows the response's success and is cleared on error; the
     * message list is not touched here.
     */
    public void likeTopic(String messageId, String curUserId) {
        TopicMessageManager.getInstance()
                .likeTopic(messageId, curUserId)
                .a(new ValueListener.ValueListenerBase<BooleanResponse>() {

                    @Override
                    public void onValue(BooleanResponse value) {
                        handleResponse(value);
                    }

                    public void handleResponse(BooleanResponse response) {
                        if (getView2().isPresent()) {
                            getView2().get().setRefreshing(response.isSuccessful());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (getView2().isPresent()) {
                            getView2().get().setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Same handling as likeTopic, through the manager's unlikeTopic.
     */
    public void unlikeTopic(String messageId, String curUserId) {
        TopicMessageManager.getInstance()
                .unlikeTopic(messageId, curUserId)
                .a(new ValueListener.ValueListenerBase<BooleanResponse>() {

                    @Override
                    public void onValue(BooleanResponse value) {
                        handleResponse(value);
                    }

                    public void handleResponse(BooleanResponse response) {
                        if (getView2().isPresent()) {
                            getView2().get().setRefreshing(response.isSuccessful());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (getView2().isPresent()) {
                            getView2().get().setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * The speak-success event is logged before and after sendMessage. The document event is added
     * each time only when attachments are non-null and non-empty.
     */
    public void onMessageSent(TopicMessage raw) {
        // 发送成功
        StatService.onEvent(
                Starter.getContext(),
                "msg_chat_speak_success",
                Starter.getContext().getResources().getString(R.string.msg_chat_speak_success));
        if (raw.getAttachments() != null &&
                !raw.getAttachments().isEmpty()) {
            StatService.onEvent(
                    Starter.getContext(),
                    "send_msg_chat_doc_success",
                    Starter.getContext().getResources().getString(R.string.send_msg_chat_doc_success));
        }

        addRequests(TopicMessageManager.getInstance().sendMessage(raw));
        StatService.onEvent(
                Starter.getContext(),
                "msg_chat_speak_success",
                Starter.getContext().getResources().getString(R.string.msg_chat_speak_success));
        if (raw.getAttachments() != null &&
                !raw.getAttachments().isEmpty()) {
            StatService.onEvent(
                    Starter.getContext(),
                    "send_msg_chat_doc_success",
                    Starter.getContext().getResources().getString(R.string.send_msg_chat_doc_success));
        }
    }

    /**
     * 发评论的回复
     */
    public void sendReply(PublishCommentRequest request) {
        // Same as sendComment, but through publishBatchComment.
        addRequests(TopicMessageManager.getInstance().publishBatchComment(request).subscribe(commentListener()));
    }

    /**
     * Requests page request of the bound topic from the server, with createTime as the cursor (0
     * on a fresh load) and the stored hasMore flag. With no topic bound nothing is sent and
     * loading stays as it is.
     */
    private void checkTopicAndLoad(final int request, final boolean reset, long createTime) {
        if (currentMessage != null
                && currentMessage.getTopic() != null) {
            addRequests(TopicMessageManager.getInstance()
                    .fetchTopicReplies(currentMessage.getTopic().getId(), createTime, request, hasMore)
                    .subscribe(new ValueListener.ValueListenerBase<RequestTopicReplyPacket.ResponseData>() {
                        @Override
                        public void onValue(RequestTopicReplyPacket.ResponseData data) {
                            // loading is cleared before the view check, so a reply that arrives
                            // after the view is gone still unblocks later loads.
                            loading = false;
                            if (!getView2().isPresent()) return;
                            // The unread index follows the server reply here, replacing any shift
                            // made by earlier batches.
                            pageIndex = data.getNoticeMessageUnread();
                            getView2().get().setPageIndex(pageIndex);
                            // a fresh load's page replaces the copies shown from the cache, as it replaced them there (a
                            // teacher-only page leaves the others' opinions out); a later page's copies go first, so the
                            // duplicates removed are the cached ones
                            if (reset) {
                                messages.clear();
                            }
                            messages.addAll(0, data.getMessages());
                            disposeAll();
                            // A fresh load turns the loading-more indicator on, and later pages
                            // turn it off.
                            showLoadingState(reset);
                            getView2().get().showMessages(TopicMessageManager.getInstance().assignFloors(messages, 0));
                            getView2().get().setEmptyState(messages.isEmpty());
                            // When the server reports no more pages, the view is told loading is
                            // complete; otherwise further requestPage calls can continue.
                            if (!data.isHasMore()) {
                                getView2().get().onLoadComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            loading = false;
                            // On error only the flag and the indicator are reset; the list keeps
                            // what it had.
                            showLoadingState(false);
                        }
                    }));
        }
    }

    //显示加载状态
    private void showLoadingState(boolean isLoading) {
        if (!getView2().isPresent()) return;
        if (isLoading) {
            getView2().get().setLoadingMore(true);
        } else {
            getView2().get().setLoadingMore(false);
        }
    }

    public void requestPage(int request) {
        // Goes through the throttled subject, so calls closer together than one second load only
        // once.
        pageRequests.onNext(request);
    }

    /**
     * Only the outcome is toasted, and only while the view exists; the list is not changed here.
     */
    public void withdrawMessage(TopicMessage message) {
        if (currentMessage == null || currentMessage.getTopic() == null) {
            return;
        }

        final String topicId = currentMessage.getTopic().getId();
        TopicMessageManager.getInstance().
                retractMessage(topicId, message).
                a(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        handleResponse(value);
                    }

                    public void handleResponse(BooleanResponse response) {
                        if (getView2().isPresent()) {
                            if (response.isSuccessful()) {
                                ToastUtils.show(R.string.common_withdraw_success);
                            } else {
                                ToastUtils.show(R.string.slip_withdraw_failure);
                            }
                        }
                    }
                });
    }

    /**
     * Calls the manager's deleteComment, unlike deleteComment above, which calls
     * removeTopicComment. It only toasts, and the view's list is left as it is.
     */
    public void deleteMessage(DeleteTopicCommentRequest request) {
        TopicMessageManager.getInstance()
                .deleteComment(request)
                .a(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        handleResponse(value);
                    }

                    public void handleResponse(BooleanResponse response) {
                        if (getView2().isPresent()) {
                            if (response.isSuccessful()) {
                                ToastUtils.show(R.string.slip_delete_successful);
                            } else {
                                ToastUtils.show(R.string.slip_delete_failure);
                            }
                        }
                    }
                });
    }

    /**
     * Emptying the list makes the next loadMessages a fresh load with cursor 0.
     */
    public void reset(boolean hasMore) {
        this.hasMore = hasMore;
        messages.clear();
    }


    /**
     * The message's topic must be non-null, because its id is read at once and given to the
     * manager as the current topic.
     */
    public void bindTopic(Message message) {
        currentMessage = message;
        TopicMessageManager.getInstance()
                .setCurrentTopicId(currentMessage.getTopic().getId());
    }

    /**
     * reset and createTime are read before anything else. An empty list means a fresh load from 0;
     * otherwise the oldest creation time is used, so times 100 and 200 give 100.
     */
    private void loadMessages(final int request) {
        final boolean reset = messages.isEmpty();
        final long createTime = reset ? 0 : messages.get(0).getCreateTime();
        // While a load is pending, the request skips the cache and goes straight to the server
        // with the same cursor.
        if (loading) {
            checkTopicAndLoad(request, reset, createTime);
            return;
        }
        loading = true;
        if (currentMessage == null || currentMessage.getTopic() == null) return;

        // Reads cached replies for the same topic, cursor and page; the emitter sends one value
        // and never completes.
        Observable.<List<TopicMessage>>create(emitter -> {
            List<TopicMessage> results = TopicMessageManager.getInstance()
                    .loadCachedReplies(currentMessage.getTopic().getId(), createTime, request);
            emitter.onNext(results);
        })

                // 在子线程执行
                .subscribeOn(AppExecutors.getScheduler())

                // 在主线程执行
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(
                        results -> {
                            // An empty cache goes to the server, and the cursor is recomputed
                            // because messages may have changed while the cache was read.
                            if (results.isEmpty()) {
                                checkTopicAndLoad(
                                        request,
                                        reset,
                                        reset ? 0 : messages.get(0).getCreateTime());
                                return;
                            }
                            if (!getView2().isPresent()) return;
                            messages.addAll(results);  // 添加到消息列表中

                            disposeAll();
                            if (getView2().isPresent()) {
                                getView2().get().onLoadFailed();
                            }

                            showLoadingState(reset);
                            getView2().get().showMessages(
                                    TopicMessageManager.getInstance().assignFloors(messages, 0));
                            // Even after cached results are shown, the server is asked with cursor
                            // 0. On a fresh load its page then replaces the cached copies.
                            checkTopicAndLoad(request, reset, 0);
                        });
    }

    /**
     * Only stores the flag for the next checkTopicAndLoad; unlike reset, the list is kept.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
