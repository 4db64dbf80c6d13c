/*
 * Click listener that reports a tap on the attachment card to EventDispatcher and then asks
 * ReceiveAttachmentHolder to open the attachment of the tagged message.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ReceiveAttachmentClickListener implements View.OnClickListener {
    private final ReceiveAttachmentHolder holder;

    ReceiveAttachmentClickListener(ReceiveAttachmentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onOpenAttachment(view);
    }
}
