/*
 * Click handler for the status label's remind action. It reports the click to EventDispatcher,
 * then calls AttachmentProvider.onRemind with the label, whose tag holds the message.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AttachmentRemindClickListener implements View.OnClickListener {

    private final AttachmentProvider provider;

    AttachmentRemindClickListener(AttachmentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.onRemind(v);
    }

}
