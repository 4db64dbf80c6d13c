package org.ixnozo.blackboard.android.features.chat.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Shared stateless click listener, so one instance serves every view it is attached to.
 */
final class ChatViewClickListener implements View.OnClickListener {

    static final View.OnClickListener INSTANCE = new ChatViewClickListener();

    private ChatViewClickListener() {
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the event dispatcher first, then forwards the view to the chat list's
        // search.
        EventDispatcher.onViewClick(view);
        ChatListAdapter.onSearchClick(view);
    }
}
