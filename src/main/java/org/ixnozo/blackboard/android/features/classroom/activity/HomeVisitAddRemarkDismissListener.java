/*
 * Stateless dialog button handler shared through the single INSTANCE, because the private
 * constructor blocks other instances. Each press is reported to EventDispatcher and then passed to
 * the static ignoreDialog.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HomeVisitAddRemarkDismissListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener INSTANCE = new HomeVisitAddRemarkDismissListener();

    private HomeVisitAddRemarkDismissListener() { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        HomeVisitAddRemarkActivity.ignoreDialog(dialog, which);
    }
}
