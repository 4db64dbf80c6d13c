/*
 * Records the click with EventDispatcher, then calls ShareDialog.onOpenWithOtherAppClick to open
 * the cached attachment file in an external app, logging any failure.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OpenWithAppClickListener implements View.OnClickListener {

    private final ShareDialog shareDialog;

    OpenWithAppClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        shareDialog.onOpenWithOtherAppClick(v);
    }
}
