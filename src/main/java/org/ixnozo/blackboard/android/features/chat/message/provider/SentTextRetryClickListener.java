/*
 * Routes a tap on a failed text message's status label to SentTextProvider.onRetryClick, reporting
 * it to EventDispatcher.onViewClick first.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentTextRetryClickListener implements View.OnClickListener {
    private final SentTextProvider owner;

    SentTextRetryClickListener(SentTextProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onRetryClick(view);
    }
}
