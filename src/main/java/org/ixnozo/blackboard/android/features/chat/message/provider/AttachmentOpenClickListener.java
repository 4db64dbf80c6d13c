/*
 * Click handler for the attachment card. It reports the click to EventDispatcher first, then asks
 * the owning AttachmentProvider to open the attachment tagged on the clicked view.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AttachmentOpenClickListener implements View.OnClickListener {

    private final AttachmentProvider provider;

    AttachmentOpenClickListener(AttachmentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.openAttachment(v);
    }

}
