package org.ixnozo.blackboard.android.ui.view.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import org.ixnozo.blackboard.android.ui.view.wheel.adapter.ArrayWheelAdapter;

/**
 * A wheel to pick one of the adapter's items by scrolling; the platform's NumberPicker does the
 * scrolling and shows three items at a time.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picker always shows three items, whatever is asked for. */
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        String[] texts = adapter.getItemTexts();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(texts.length - 1, 0));
        setDisplayedValues(texts);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            if (adapter.getTextSizePx() > 0) {
                setTextSize(adapter.getTextSizePx());
            }
            setTextColor(adapter.getTextColor());
        }
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
