/*
 * Runs keyword searches over the cached messages away from the caller's thread and offers a relay
 * for ready signals. search returns a cold Observable: each subscription posts one job to the data
 * store, which asks the cache for matching search rows, loads each full cached message by its id,
 * and emits a single MessageListHolder followed by completion. Search rows whose message is no
 * longer cached are dropped, and a null or empty keyword gives an empty holder rather than no
 * emission. observeReady only exposes the relay's observable.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.CancellationToken;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ObservableFunction;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.MessageSearchTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.present.MessageListHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the cached messages by words of their title or text, newest first. Ready tells when the
 * search index may have changed, so a shown search can be run again.
 */
public class MessageSearchFacade {

    /**
     * Created eagerly when the class loads; all callers share this one instance and its relay.
     */
    private static final MessageSearchFacade INSTANCE = new MessageSearchFacade();

    private final Relay<Boolean> readySubject = new Relay<>();

    public static MessageSearchFacade getInstance() {
        return INSTANCE;
    }

    public Observable<Boolean> observeReady() {
        return readySubject.getObservable();
    }

    /**
     * @param category a Message.Category type; ALL searches every category
     */
    public Observable<MessageListHolder> search(final String keyword, final int category) {
        return Observable.create(new ObservableFunction<MessageListHolder>() {
            @Override
            public void onSubscribe(final Subscriber<MessageListHolder> subscriber, CancellationToken token) {
                // The cache reads run inside the job posted to the data store, not on the
                // subscribing thread.
                AppConfig.instance.dataStore().post(() -> {
                    List<Message> messages = new ArrayList<>();
                    if (keyword != null && !keyword.isEmpty()) {
                        // Results keep the order searchMessages returns them in; a search row only
                        // supplies an id, so the full message is read from the message cache.
                        for (MessageSearchTable found : CacheManager.getInstance().searchMessages(keyword, category)) {
                            MessageCacheTable table = CacheManager.getInstance().getMessageById(found.getId());
                            if (table != null) {
                                messages.add(Message.from(table));
                            }
                        }
                    }
                    // Emitted even when nothing matched, so each subscriber gets one list,
                    // possibly empty, and then completion.
                    subscriber.onNext(MessageListHolder.of(messages));
                    subscriber.onComplete();
                });
            }
        });
    }
}
