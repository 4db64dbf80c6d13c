/*
 * Routes a click on a voice row's play area to LeftVoiceItem.onActionClick, after
 * EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LeftVoicePlayClickListener implements View.OnClickListener {
    private final LeftVoiceItem owner;

    LeftVoicePlayClickListener(LeftVoiceItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onActionClick(view);
    }
}
