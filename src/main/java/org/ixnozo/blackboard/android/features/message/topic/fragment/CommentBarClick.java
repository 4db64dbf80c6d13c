/*
 * View click listener that reports each click to EventDispatcher and then passes the clicked view
 * to TopicFragment.onSendDone.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CommentBarClick implements View.OnClickListener {

    private final TopicFragment fragment;

    CommentBarClick(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onSendDone(view);
    }
}
