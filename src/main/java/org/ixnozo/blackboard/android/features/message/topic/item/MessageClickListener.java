/*
 * Unlike the other listeners here, which read the message from a view tag, this one keeps the
 * message it was built with. After EventDispatcher.onViewClick, it passes that message and the
 * clicked view to adapter.openSender.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.topic.TopicMessage;

final class MessageClickListener implements View.OnClickListener {
    private final TopicMessageAdapter adapter;
    private final TopicMessage message;

    MessageClickListener(TopicMessageAdapter topicMessageAdapter, TopicMessage topicMessage) {
        this.adapter = topicMessageAdapter;
        this.message = topicMessage;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.adapter.openSender(this.message, view);
    }
}
