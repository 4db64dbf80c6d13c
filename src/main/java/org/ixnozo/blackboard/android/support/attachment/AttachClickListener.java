/*
 * Click listener for the title bar's more button in FileDisplayActivity: each click is reported to
 * the event dispatcher before the activity shows its attachment panel.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AttachClickListener implements View.OnClickListener {

    private final FileDisplayActivity activity;

    AttachClickListener(FileDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.showAttachmentPanel(v);
    }

}
