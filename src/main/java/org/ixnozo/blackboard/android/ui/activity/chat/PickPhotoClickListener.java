/*
 * Forwards a click on its view to ChatAddActivity.openAlbum, passing nothing along and keeping no
 * state of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class PickPhotoClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    PickPhotoClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAlbum();
    }
}
