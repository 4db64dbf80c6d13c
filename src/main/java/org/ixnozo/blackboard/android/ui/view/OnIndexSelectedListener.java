package org.ixnozo.blackboard.android.ui.view;

/**
 * Told by ContactIndexBar which letter the finger is on, and which one it was lifted from.
 */
public interface OnIndexSelectedListener {

    void onLetterChanged(char letter);

    void onLetterReleased(char letter);
}
