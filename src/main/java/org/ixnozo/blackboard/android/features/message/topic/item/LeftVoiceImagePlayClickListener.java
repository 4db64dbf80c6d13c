/*
 * Routes a click on the play area of a voice-and-image row to LeftVoiceImageItem.onActionClick,
 * after EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LeftVoiceImagePlayClickListener implements View.OnClickListener {
    private final LeftVoiceImageItem owner;

    LeftVoiceImagePlayClickListener(LeftVoiceImageItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onActionClick(view);
    }
}
