/*
 * Declares one callback that receives an int position when it changes.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter;

public interface PositionListener {
    public void onPositionChanged(int position);
}
