/*
 * Dialog button handler. It reports the dialog and the pressed button index to EventDispatcher,
 * then passes both to the add remark activity's onDateSet, so that method learns which button was
 * pressed.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HomeVisitAddRemarkDialogClickListener implements DialogInterface.OnClickListener {

    private final HomeVisitAddRemarkActivity activity;

    HomeVisitAddRemarkDialogClickListener(HomeVisitAddRemarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        activity.onDateSet(dialog, which);
    }
}
