/*
 * Records the click with EventDispatcher, then calls ShareDialog.onShareFileClick to share the
 * cached attachment file, with exceptions only logged.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ShareFileClickListener implements View.OnClickListener {

    private final ShareDialog shareDialog;

    ShareFileClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        shareDialog.onShareFileClick(v);
    }
}
