/*
 * Sends a tap on the voice area to MixedMessageItem.onAudioClick, together with the row's
 * BaseViewHolder, which onAudioClick needs to find that row's iv_voice icon;
 * EventDispatcher.onViewClick sees the click first.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class MixedAudioClickListener implements View.OnClickListener {
    private final MixedMessageItem item;
    private final BaseViewHolder holder;

    MixedAudioClickListener(MixedMessageItem mixedMessageItem, BaseViewHolder viewHolder) {
        this.item = mixedMessageItem;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.item.onAudioClick(this.holder, view);
    }
}
