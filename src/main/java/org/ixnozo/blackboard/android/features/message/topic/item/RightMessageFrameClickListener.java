/*
 * Routes a click on the voice frame of an outgoing combined row to RightMessageItem.onFrameClick,
 * after EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class RightMessageFrameClickListener implements View.OnClickListener {
    private final RightMessageItem owner;
    /**
     * Holder captured at bind time; the owner loads the cover into this holder's view, not into
     * one looked up later.
     */
    private final BaseViewHolder viewHolder;

    RightMessageFrameClickListener(RightMessageItem owner, BaseViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onFrameClick(viewHolder, view);
    }
}
