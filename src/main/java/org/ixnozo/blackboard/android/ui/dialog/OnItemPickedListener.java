/*
 * Callback that receives the position and title of a picked item.
 */
package org.ixnozo.blackboard.android.ui.dialog;

public interface OnItemPickedListener {
    void onItemPicked(int pos, String title);
}
