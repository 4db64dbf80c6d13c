/*
 * Switches the recording in AddRecordBottomView between playing and stopped by reading and writing
 * that view's fields, with isPlaying deciding which way it goes.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/**
 * Plays the recording, or stops it when it is playing.
 */
class PlayClickListener implements View.OnClickListener {

    private final AddRecordBottomView view;

    PlayClickListener(AddRecordBottomView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while there is no recording.
        if (view.recordFile == null) {
            return;
        }
        if (view.isPlaying) {
            view.recordManager.stop();
            view.isPlaying = false;
            view.playBtn.clearAnimation();
            view.setPauseAnimation(view.playBtn);
        } else {
            view.recordManager.play(view.recordFile.getFile().getAbsolutePath(), -1);
            view.isPlaying = true;
            // The animation's length is the recording's length rounded up to whole seconds: 2300
            // ms gives 2.3, which becomes 3.
            view.playAnimation(view.playBtn, (int) Math.ceil(view.recordFile.getMillis() / 1000d), view.leftType);
        }
    }
}
