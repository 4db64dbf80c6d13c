/*
 * Callback that receives the new position when an index changes.
 */
package org.ixnozo.blackboard.android.ui.dialog;

public interface OnIndexChangedListener {
    void onIndexChanged(int pos);
}
