/*
 * Forwards a click on an attachment card to the owning RightAttachmentItem after handing the view
 * to EventDispatcher.onViewClick. The listener holds no row data, because the owner reads the
 * message from the view's tag.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AttachmentClickListener implements View.OnClickListener {
    private final RightAttachmentItem owner;

    AttachmentClickListener(RightAttachmentItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onAttachmentClick(view);
    }
}
