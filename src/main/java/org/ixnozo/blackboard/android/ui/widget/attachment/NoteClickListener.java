/*
 * Records the click with EventDispatcher, then calls ShareDialog.onShareToSlipClick, which opens
 * the contact picker with the attachment and finishes the host activity.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class NoteClickListener implements View.OnClickListener {

    private final ShareDialog shareDialog;

    NoteClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        shareDialog.onShareToSlipClick(v);
    }
}
