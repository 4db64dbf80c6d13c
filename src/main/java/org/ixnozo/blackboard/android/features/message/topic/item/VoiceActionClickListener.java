/*
 * Forwards a click on a voice row's background area to VoiceItem.onVoiceItemAction, after
 * reporting it to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceActionClickListener implements View.OnClickListener {
    private final VoiceItem _owner;

    VoiceActionClickListener(VoiceItem self) {
        this._owner = self;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        _owner.onVoiceItemAction(v);
    }
}
