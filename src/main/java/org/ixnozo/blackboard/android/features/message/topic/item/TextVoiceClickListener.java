/*
 * Forwards a click on a text-voice row's play area to TextVoiceItem.onVoiceClick, after reporting
 * it to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class TextVoiceClickListener implements View.OnClickListener {
    private final TextVoiceItem _owner;
    /**
     * Holder captured at bind time, so the handler can find the play icon in the same row.
     */
    private final BaseViewHolder holder;

    TextVoiceClickListener(TextVoiceItem owner,BaseViewHolder holder) {
        this._owner = owner;
        this.holder = holder;
    }
    @Override public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        _owner.onVoiceClick(holder,v);
    }
}
