/*
 * Records the click with EventDispatcher, then dismisses the owning ShareDialog; ShareView calls
 * it for the cancel button and again before every option tap.
 */
package org.ixnozo.blackboard.android.ui.widget.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CancelClickListener implements View.OnClickListener {

    private final ShareDialog shareDialog;

    CancelClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        shareDialog.dismissDialog(v);
    }
}
