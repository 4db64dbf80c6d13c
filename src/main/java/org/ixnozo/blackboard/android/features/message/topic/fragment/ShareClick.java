/*
 * View click listener that reports each click to EventDispatcher, then calls
 * TopicFragment.onRecordDone with the clicked view.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ShareClick implements View.OnClickListener {

    private final TopicFragment fragment;

    ShareClick(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onRecordDone(view);
    }
}
