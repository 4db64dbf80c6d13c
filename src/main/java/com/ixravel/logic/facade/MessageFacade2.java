/*
 * Keeps a local searchable copy of messages and answers text searches against it. On first use it
 * schedules a load on the data store executor, which fills the search table from the message cache
 * when that table is empty, opens readyLatch and then applies any updates queued meanwhile.
 * Updates from MessageFacade are posted to the same executor and are either queued as PendingNodes
 * or applied at once, depending on the latch. Searches also run on that executor, wait on the
 * latch, and read under the instance lock that cache writes hold too.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.MessageSearchTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.present.MessageFilter;
import com.ixravel.logic.present.MessageListHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MessageFacade2 {

    /**
     * Messages in these categories are never written to the search table, so search cannot find
     * them.
     */
    private static final Message.Category[] SKIPPED_CATEGORIES = {
            Message.Category.NEWS_WEEKLY,
            Message.Category.POST_MESSAGE,
            Message.Category.POST_VIDEO_MESSAGE,
    };

    private static final List SKIPPED_CATEGORY_LIST = Arrays.asList(SKIPPED_CATEGORIES);

    /**
     * Head of a linked queue of updates that arrived before the load finished, kept in arrival
     * order and changed under the instance lock.
     */
    private PendingNode pendingHead;
    private Action subscription;
    /**
     * Count stays at one until loadCachedMessages runs; each start replaces it.
     */
    private CountDownLatch readyLatch;
    private volatile boolean started;
    private volatile boolean searching;
    private Relay<Boolean> readyState;
    private List<Message> messages;
    private List<String> messageIds;
    /**
     * Thread running the current search task, kept so a newer search can interrupt it.
     */
    private Thread searchThread;
    private final Object searchThreadLock = new Object();

    private MessageFacade2() {
        this.readyLatch = new CountDownLatch(1);
        this.started = false;
        this.searching = false;
        this.readyState = new Relay<>();
        this.messages = new ArrayList<>();
        this.messageIds = new ArrayList<>();
        // The constructor starts loading, so the first getInstance call triggers the cache load
        // and the subscription.
        start();
    }

    public Observable<Boolean> observeReady() {
        // Emits true each time an update from MessageFacade has been applied, not when the initial
        // load finishes.
        return readyState.getObservable().observeOn();
    }

    public void start() {
        if (!started) {
            started = true;
            // A fresh latch makes searches wait until this load has run; a search made before a
            // pending reset has run still finds the old latch open, so it never waits on a load
            // that no start has scheduled.
            readyLatch = new CountDownLatch(1);
            AppConfig.instance.dataStore().execute(() -> {
                loadCachedMessages();
            });
            subscribe();
        }
    }

    private void loadCachedMessages() {
        synchronized (this) {
            // The cache is copied only when the search table has no rows, so rows left from an
            // earlier load are reused as they are.
            int searchCount = CacheManager.getInstance().getAllMessageSearches().size();
            if (searchCount == 0) {
                List<MessageCacheTable> messageTables = CacheManager.getInstance().getAllMessages();
                for (MessageCacheTable table : messageTables) {
                    Message message = Message.from(table);
                    cacheMessage(message);
                }
            }
            // The latch opens while the lock is still held, so dispatchPresent cannot apply a new
            // update ahead of the queued ones being flushed.
            readyLatch.countDown();
            flushPending();
        }
    }

    private void cacheMessage(Message message) {
        if (message == null) {
            return;
        }
        long timeStamp = message.getTimestamp();
        String id = message.getId();
        // The whole message is stored as JSON so queryMessages can rebuild it from the search
        // row's raw value.
        final String raw = JsonConverter.toJsonFromBean(message).toString();
        String content = message.getMessageContent();
        String title = message.getMessageTitle();
        if (SKIPPED_CATEGORY_LIST.contains(message.getCategory())) {
            return;
        }
        CacheManager.getInstance().saveMessageSearch(id, content, title, message.getCategory().getType(), timeStamp, raw);
    }

    private void deleteMessageId(String id) {
        CacheManager.getInstance().deleteMessageSearch(id);
    }

    /**
     * A null update changes nothing and emits nothing.
     */
    private void applyPresentData(MessageFilter presentData) {
        synchronized (this) {
            if (presentData != null) {
                List<Message> newMessages = presentData.getMessages();
                messages.clear();
                messages.addAll(newMessages);
                for (Message message : messages) {
                    cacheMessage(message);
                }
                List<String> newIds = presentData.getIds();
                messageIds.clear();
                messageIds.addAll(newIds);
                // Ids carried by the update are deleted from the search table after its messages
                // have been written.
                for (String id : messageIds) {
                    deleteMessageId(id);
                }
                readyState.getObserver().onNext(true);
            }
        }
    }

    public Observable<MessageListHolder> search(String criteria, int limit) {
        if (!started) {
            start();
        }
        // Empty criteria complete at once without waiting for the load.
        if (StringUtils.isEmpty(criteria)) {
            return Observable.empty();
        }
        // Interrupting a running search ends its latch wait early; that older task still delivers
        // its own result or error.
        if (searching) {
            synchronized (searchThreadLock) {
                Thread thread = searchThread;
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
        return Observable.<MessageListHolder>create((subscriber, emitter) -> {
            AppConfig.instance.dataStore().execute(() -> {
                try {
                    searching = true;
                    searchThread = Thread.currentThread();
                    awaitReady();
                    List<Message> msgs = queryMessages(criteria, limit);
                    MessageListHolder holder = MessageListHolder.of(msgs);
                    subscriber.onNext(holder);
                    subscriber.onComplete();
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                    subscriber.onError(e);
                } finally {
                    synchronized (searchThreadLock) {
                        if (searchThread == Thread.currentThread()) {
                            searchThread = null;
                        }
                        // A late interrupt is cleared so it does not carry over to the next task on this thread.
                        Thread.interrupted();
                    }
                    searching = false;
                }
            });
        }).observeOn();
    }

    private List<Message> queryMessages(String criteria, int limit) {
        // Criteria are trimmed first, e.g. "  rome " becomes "rome"; the limit goes to
        // CacheManager unchanged.
        final String finalCriteria = criteria.trim();
        List<Message> data = new ArrayList<>();
        // The lock keeps the query from interleaving with writes made by loadCachedMessages and
        // applyPresentData.
        synchronized (this) {
            List<MessageSearchTable> searchTables = CacheManager.getInstance().searchMessages(finalCriteria, limit);
            for (MessageSearchTable st : searchTables) {
                String raw = st.getRaw();
                Message message = MessageParser.parseMessage(SafeJson.parseObject(raw));
                data.add(message);
            }
        }
        return data;
    }

    private void subscribe() {
        // The action kept from an earlier subscribe is run first, then replaced by the one this
        // call returns.
        if (subscription != null) {
            subscription.run();
        }
        this.subscription = MessageFacade.getInstance()
                .observeMessageChanges()
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        handlePresent((MessageFilter) value);
                    }

                    public void handlePresent(MessageFilter presentData) {
                        // Each change is posted to the data store executor, which also runs the
                        // load and searches, before dispatchPresent queues or applies it.
                        AppConfig.instance.dataStore().execute(() -> {
                            dispatchPresent(presentData);
                        });
                    }
                });
    }

    private boolean isReady() {
        return readyLatch.getCount() == 0;
    }

    private void awaitReady() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        // The lock covers only posting the task; doReset runs later on the executor.
        synchronized (this) {
            AppConfig.instance.dataStore().execute(() -> {
                doReset();
            });
        }
    }

    private void doReset() {
        CacheManager.getInstance().clearMessages();
        if (subscription != null) {
            subscription.run();
        }
        // Later searches call start() again, which makes a fresh latch and loads again.
        started = false;
        // Queued updates are dropped rather than applied.
        pendingHead = null;
    }

    private void flushPending() {
        PendingNode head = pendingHead;
        PendingNode node = head;
        try {
            // The queue is walked head to tail, so updates are applied in the order they arrived.
            for (; node != null; node = node.next) {
                applyPresentData(node.event);
            }
        } finally {
            synchronized (this) {
                node = pendingHead;
                // the applied list is taken off first: re-adding its head to itself made node.next == node, a loop without end
                pendingHead = null;
                for (; node != null; node = node.next) {
                    addPendingNode(node);
                }
            }
        }
    }

    private void dispatchPresent(MessageFilter event) {
        synchronized (this) {
            // Checking readiness and enqueuing under one lock means an update cannot be queued
            // after the flush that follows the latch opening.
            if (!isReady()) {
                restorePendingNode(new PendingNode(event));
                return;
            }
        }
        applyPresentData(event);
    }

    private void addPendingNode(PendingNode node) {
        synchronized (this) {
            node.event = null;
            node.next = pendingHead;
            pendingHead = node;
        }
    }

    /**
     * Appends at the tail, walking the whole list each time; an empty queue takes this node as its
     * head.
     */
    private void restorePendingNode(PendingNode node) {
        synchronized (this) {
            if (pendingHead == null) {
                pendingHead = node;
                return;
            }
            PendingNode tail = pendingHead;
            while (tail.next != null) {
                tail = tail.next;
            }
            tail.next = node;
        }
    }

    public static MessageFacade2 getInstance() {
        return MessageFacadeHolder.instance;
    }

    // Holds an update that arrived before the cached messages were loaded.
    private static class PendingNode {

        private MessageFilter event;
        private PendingNode next;

        PendingNode(MessageFilter newEvent) {
            this.event = newEvent;
        }
    }

    private static final class MessageFacadeHolder {
        public static MessageFacade2 instance = new MessageFacade2();
    }
}
