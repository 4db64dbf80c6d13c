/*
 * Click handler for an audio row's position view. After reporting to EventDispatcher, it hands its
 * stored view to SendMessageDelegate.onPositionClick, which reads the row position from that
 * view's tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioPositionListener implements View.OnClickListener {
    private final SendMessageDelegate owner;
    private final View view;

    AudioPositionListener(SendMessageDelegate owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onPositionClick(view, v);
    }
}
