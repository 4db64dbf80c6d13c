/*
 * One listener serves the compose screen's three bottom buttons; it tells them apart by view id
 * and opens the matching image, face or recording panel.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

import org.ixnozo.blackboard.android.R;

/** The image, face and audio buttons open their panels. */
class BottomButtonClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    BottomButtonClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_image) {
            activity.showImageMode();
        } else if (id == R.id.btn_add_face) {
            activity.showFaceMode();
        } else if (id == R.id.btn_add_audio) {
            // A view with any other id is ignored.
            activity.showRecordMode();
        }
    }
}
