/*
 * Click handler for the failed-send label. It reports the click to EventDispatcher, then lets
 * SendImageDelegate.onResendClick read the message from the label's tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendImageResendListener implements View.OnClickListener {
    private final SendImageDelegate owner;

    SendImageResendListener(SendImageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onResendClick(v);
    }
}
