/*
 * Routes a click on the play area of an outgoing combined row to RightMessageItem.onActionClick,
 * after EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class RightMessagePlayClickListener implements View.OnClickListener {
    private final RightMessageItem owner;

    RightMessagePlayClickListener(RightMessageItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onActionClick(view);
    }
}
