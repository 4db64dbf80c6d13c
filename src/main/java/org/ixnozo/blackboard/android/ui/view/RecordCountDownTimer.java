/*
 * Runs for the longest allowed recording and writes the elapsed seconds into the panel's time text
 * on each tick. When the time runs out, onFinish ends the recording the same way that releasing
 * the button does.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.os.CountDownTimer;

import org.ixnozo.blackboard.android.util.StringUtils;

/**
 * Shows the recording's running time; at the limit the recording is ended.
 */
class RecordCountDownTimer extends CountDownTimer {

    private final AddRecordBottomView view;
    private final long millisInFuture;

    RecordCountDownTimer(AddRecordBottomView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time is the total minus the time left, rounded to seconds: with 60000 ms total
        // and 45400 ms left, 14600 ms rounds to 15.
        view.getTimeText().setText(StringUtils.formatTime(Math.round((millisInFuture - millisUntilFinished) / 1000f)));
    }

    @Override
    public void onFinish() {
        // The flag check keeps a recording that the user already ended by letting go from being
        // stopped a second time.
        if (view.isRecording) {
            view.isRecording = false;
            view.stopRecording();
            view.recordManager.stop();
        }
    }
}
