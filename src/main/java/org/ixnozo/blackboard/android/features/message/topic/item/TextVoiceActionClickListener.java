/*
 * Forwards a click on a text-voice row's background area to TextVoiceItem.onVoiceItemAction, after
 * reporting it to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TextVoiceActionClickListener implements View.OnClickListener {
    private final TextVoiceItem _owner;
    TextVoiceActionClickListener(TextVoiceItem self) {
        this._owner = self;
    }
    @Override public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        _owner.onVoiceItemAction(view);
    }
}
