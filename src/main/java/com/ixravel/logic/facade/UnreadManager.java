package com.ixravel.logic.facade;

import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.present.MessageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a page of a class's messages fetched from the server: looks up unknown senders, caches
 * the messages, stores their receipts (read state) and tells the message lists.
 */
public class UnreadManager {

    private static final UnreadManager INSTANCE = new UnreadManager();

    public static UnreadManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the users of senders not cached yet. */
    public void processHistoryMessages(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            MessageFacade.getInstance().fetchMissingSenders(messages);
        }
    }

    public void cacheMessages(List<Message> messages) {
        List<MessageCacheTable> tables = new ArrayList<>(messages.size());
        for (Message message : messages) {
            tables.add(MessageCacheMapper.fromMessage(message));
        }
        CacheManager.getInstance().saveMessagesInTx(tables);
    }

    /** Writes the messages' receipts into their cached rows. */
    public void updateMessages(List<Message> messages) {
        MessageFacade.getInstance().saveReceipts(messages);
    }

    public void dispatchMessages(List<Message> messages) {
        MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(messages));
    }
}
