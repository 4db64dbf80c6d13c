/*
 * Click handler for the member header slip view. It reports the click to EventDispatcher, then
 * forwards the click to the holder, which notifies the adapter's listener if one is set.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SlipClickListener implements View.OnClickListener {
    private final SlipMemberInfoAdapter.MemberHeaderHolder holder;

    SlipClickListener(SlipMemberInfoAdapter.MemberHeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onSlipClick(view);
    }
}
