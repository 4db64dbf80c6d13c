/*
 * Consumer that casts each item it receives to TopicMessage and appends it to the list it was
 * created with; disposeAll uses it to collect failed messages.
 */
package org.ixnozo.blackboard.android.features.message.topic.chat.presenter;

import com.ixravel.logic.model.topic.TopicMessage;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 集合新增辅助类
 */
final class ListAppender implements Consumer {
    private final List items;

    private ListAppender(List items) {
        this.items = items;
    }

    static Consumer create(List items) {
        return new ListAppender(items);
    }

    @Override
    public void accept(Object o) {
        TopicMessage message = (TopicMessage) o;
        items.add(message);
    }
}
