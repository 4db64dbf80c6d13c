/*
 * Click handler for the failed-send label in a message row. It reports the click to
 * EventDispatcher, then SendMessageDelegate.onResendClick reads the message from the label's tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendMessageResendListener implements View.OnClickListener {
    private final SendMessageDelegate owner;

    SendMessageResendListener(SendMessageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onResendClick(v);
    }
}
