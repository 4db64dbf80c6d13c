/*
 * Click handler bound to one message. It reports the click to EventDispatcher, then calls
 * openSenderProfile on the owning BaseMessageProvider with the message captured at construction,
 * not one read from the clicked view.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class BubbleClickListener implements View.OnClickListener {
    private final BaseMessageProvider owner;
    private final PrivateChatMessage message;

    BubbleClickListener(BaseMessageProvider owner, PrivateChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.openSenderProfile(message, v);
    }
}
