/*
 * Click handler for the unread voice marker. It reports the click to EventDispatcher, then passes
 * the captured marker view, which holds the row position tag, and the clicked view to the
 * delegate.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceStatusClickListener implements View.OnClickListener {
    private final VoiceMessageDelegate delegate;
    private final View statusView;

    VoiceStatusClickListener(VoiceMessageDelegate delegate, View statusView) {
        this.delegate = delegate;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.onUnreadClick(statusView, view);
    }
}
