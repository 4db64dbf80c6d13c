/*
 * Records the click with EventDispatcher, then calls ShareDialog.onSaveToBagClick, which submits
 * the attachment to FileActionManager for saving into private storage.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SaveToBagClickListener implements View.OnClickListener {

    private final ShareDialog shareDialog;

    SaveToBagClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        shareDialog.onSaveToBagClick(v);
    }
}
