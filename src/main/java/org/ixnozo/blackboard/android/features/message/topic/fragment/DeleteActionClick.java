/*
 * View click listener holding one TopicMessage. It reports the click to EventDispatcher, then
 * calls TopicFragment.onOptionsClick with that message and the view, so each message row needs its
 * own instance.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.topic.TopicMessage;

final class DeleteActionClick implements View.OnClickListener {

    private final TopicFragment fragment;
    private final TopicMessage message;

    DeleteActionClick(TopicFragment fragment, TopicMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onOptionsClick(message, view);
    }
}
