package org.ixnozo.blackboard.android.ui.widget;

/**
 * Told by a WheelView (setOnItemSelectedListener) which item index became selected.
 */
public interface OnWheelItemSelectedListener {

    void onSelected(WheelView wheel, int itemIndex);
}
