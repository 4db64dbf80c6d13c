/*
 * Forwards a view click to SendTextImageDelegate.onResendClick, reporting it to
 * EventDispatcher.onViewClick first, so the dispatcher hook sees each click before the owner
 * handles it.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChatAdapterClickListener implements View.OnClickListener {
    private final SendTextImageDelegate owner;

    ChatAdapterClickListener(SendTextImageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onResendClick(view);
    }
}
