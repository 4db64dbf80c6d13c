package org.ixnozo.blackboard.android.ui.dialog;

/**
 * Told of the audio dialog's buttons.
 */
public interface AudioDialogListener {

    void onPlayPause();

    void onPrevious();

    void onNext();
}
