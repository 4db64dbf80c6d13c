/*
 * Click handler for the status label of a failed message. It reports the click to EventDispatcher,
 * then calls AttachmentProvider.onResend with the label that carries the message tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AttachmentResendClickListener implements View.OnClickListener {

    private final AttachmentProvider provider;

    AttachmentResendClickListener(AttachmentProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.onResend(v);
    }

}
