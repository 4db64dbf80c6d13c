package org.ixnozo.blackboard.android.ui.dialog;

/**
 * Handed to the update dialog by the screen that offers an update.
 */
public interface UpdateCallback {
}
