/*
 * Click handler for the status view of a received voice message: after reporting the click to
 * EventDispatcher, it passes that status view to ReceiveMessageProvider.onRetry, which reads the
 * adapter position stored on it.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioPlayClickListener2 implements View.OnClickListener {
    private final ReceiveMessageProvider provider;
    private final View viewStatus;

    AudioPlayClickListener2(ReceiveMessageProvider provider, View viewStatus) {
        this.provider = provider;
        this.viewStatus = viewStatus;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        provider.onRetry(viewStatus, view);
    }
}
