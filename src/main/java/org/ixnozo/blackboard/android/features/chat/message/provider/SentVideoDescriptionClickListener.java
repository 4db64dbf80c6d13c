/*
 * Routes a tap on a video's description to SentVideoProvider.onDescriptionClick, which may open
 * links found in it, after reporting the tap to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVideoDescriptionClickListener implements View.OnClickListener {
    private final SentVideoProvider owner;

    SentVideoDescriptionClickListener(SentVideoProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onDescriptionClick(view);
    }
}
