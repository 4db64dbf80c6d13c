/*
 * Opens the album on click, and leaves the choosing and handling of pictures to the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class PicPickListener implements View.OnClickListener {
    private final SlipActivity activity;

    PicPickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAlbum();
    }
}
