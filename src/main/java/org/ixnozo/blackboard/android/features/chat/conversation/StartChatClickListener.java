/*
 * Shared stateless click listener: each click is reported to EventDispatcher, then opens the
 * private receiver picker through EmptyViewHolder.
 */
package org.ixnozo.blackboard.android.features.chat.conversation;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class StartChatClickListener implements View.OnClickListener {

    static final View.OnClickListener INSTANCE = new StartChatClickListener();

    private StartChatClickListener() {
    }

    @Override public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        EmptyViewHolder.openPrivateReceiver(v);
    }
}
