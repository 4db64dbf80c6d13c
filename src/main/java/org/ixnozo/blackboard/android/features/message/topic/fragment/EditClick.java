/*
 * View click listener that reports each click to EventDispatcher, then calls
 * TopicFragment.scrollToBottom with the clicked view.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class EditClick implements View.OnClickListener {

    private final TopicFragment fragment;

    EditClick(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.scrollToBottom(view);
    }
}
