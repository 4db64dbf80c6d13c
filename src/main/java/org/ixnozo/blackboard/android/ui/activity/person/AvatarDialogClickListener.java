package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog;

/** The avatar dialog's choice: the album opens to pick the new avatar. */
class AvatarDialogClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;
    private final GeneralDialog dialog;

    AvatarDialogClickListener(MeInfoActivity activity, GeneralDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.openAlbum();
    }
}
