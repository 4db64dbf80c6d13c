/*
 * Watches the record button for the finger lifting and ends a running recording in the same steps
 * as the countdown timer's finish.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Letting go of the record button ends the recording.
 */
class RecordTouchListener implements View.OnTouchListener {

    private final AddRecordBottomView view;

    RecordTouchListener(AddRecordBottomView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // CANCEL counts as a release, so a gesture taken over by a parent still ends the
        // recording; the flag means nothing is stopped if no recording is running.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && view.isRecording) {
            view.isRecording = false;
            view.stopRecording();
            view.recordManager.stop();
        }
        // Returns false so the button still handles the event itself, which keeps its long-press
        // detection working.
        return false;
    }
}
