/*
 * Forwards a click on the play area of a voice-and-image row to VoiceImageItem.onVoiceClick,
 * together with the holder captured at bind time.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceImageClickListener implements View.OnClickListener {
    private final VoiceImageItem _owner;
    /**
     * Lets the handler look up the play icon in the row that was bound.
     */
    private final BaseViewHolder holder;

    VoiceImageClickListener(VoiceImageItem owner,BaseViewHolder holder) {
        this._owner = owner;
        this.holder = holder;
    }
    @Override public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        _owner.onVoiceClick(holder,v);
    }
}
