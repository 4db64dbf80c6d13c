/*
 * View click listener holding one TopicMessage. After reporting to EventDispatcher it calls
 * TopicFragment.onMoreClick with that message and the clicked view, so each message needs its own
 * instance.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.topic.TopicMessage;

final class MoreActionClick implements View.OnClickListener {

    private final TopicFragment fragment;
    private final TopicMessage message;

    MoreActionClick(TopicFragment fragment, TopicMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onMoreClick(message, view);
    }
}
