/*
 * Handles the choice made in the badge dialog. It closes the dialog, then index 0 opens the
 * built-in badge picker, 1 the album and 2 the camera.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog;

/** The badge dialog's choice: 0 a built-in badge, 1 from the album, 2 from the camera. */
class BadgeDialogCallback implements GeneralDialog.Callback {
    private final ClassAddActivity activity;
    private final GeneralDialog dialog;

    BadgeDialogCallback(ClassAddActivity activity, GeneralDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSelect(int index) {
        // The dialog is dismissed for every index. An index outside 0 to 2 matches no branch, so
        // after dismissing, nothing else happens.
        dialog.dismiss();
        if (index == 0) {
            activity.startActivityForResult(new Intent(activity, ClassFaceChooseActivity.class), 0);
        } else if (index == 1) {
            activity.openAlbum();
        } else if (index == 2) {
            activity.takePhoto(0);
        }
    }
}
