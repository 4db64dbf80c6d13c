/*
 * Opens the album through the editor's openAlbum when the picture button is clicked.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class PickPicListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    PickPicListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAlbum();
    }
}
