/*
 * Click listener for the help row of FileOpenChooserActivity: each click is first reported to the
 * event dispatcher, then opens the help page through the activity.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HelpClickListener implements View.OnClickListener {

    private final FileOpenChooserActivity activity;

    HelpClickListener(FileOpenChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openHelp(v);
    }
}
