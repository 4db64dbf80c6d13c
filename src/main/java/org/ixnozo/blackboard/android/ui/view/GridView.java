/*
 * Grid view whose measure step always replaces the incoming height spec with an AT_MOST spec of
 * Integer.MAX_VALUE >> 2. The grid then takes the height of all its rows instead of a bounded,
 * scrolling height.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自己实现，可以scroll的gridview
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(
            context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(
            context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(
            context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the bits a MeasureSpec keeps for size, since its top two
        // bits hold the mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(
            widthMeasureSpec, heightMeasureSpec);
    }

}
