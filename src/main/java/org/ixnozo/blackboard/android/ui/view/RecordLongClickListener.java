/*
 * A long press gives a short vibration, sets isRecording, starts the record manager and switches
 * the panel into recording mode.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/**
 * Press and hold starts recording.
 */
class RecordLongClickListener implements View.OnLongClickListener {

    private final AddRecordBottomView view;

    RecordLongClickListener(AddRecordBottomView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.vibrator.vibrate(50);
        view.registerRecordCallback();
        view.isRecording = true;
        view.recordManager.record();
        view.startRecording();
        // Returning true consumes the long press, so no ordinary click also fires on release.
        return true;
    }
}
