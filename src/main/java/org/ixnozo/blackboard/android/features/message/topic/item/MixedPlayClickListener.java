/*
 * Forwards a tap on the play button to MixedMessageItem.onPlayClick after reporting it to
 * EventDispatcher.onViewClick; onPlayClick works out the row position from that view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MixedPlayClickListener implements View.OnClickListener {
    private final MixedMessageItem item;

    MixedPlayClickListener(MixedMessageItem mixedMessageItem) {
        this.item = mixedMessageItem;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.item.onPlayClick(view);
    }
}
