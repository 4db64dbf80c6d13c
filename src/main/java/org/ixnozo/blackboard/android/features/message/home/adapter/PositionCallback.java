/*
 * Callback that reports a single integer list position to its implementer.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter;

public interface PositionCallback {
    void onPosition(int position);
}
