/*
 * Grid view that measures itself at full content height by always passing an AT_MOST height spec
 * of Integer.MAX_VALUE >> 2 to the base class. It therefore lays out every row rather than
 * scrolling inside a fixed height.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Gridview that can work in List Scrollview.
 */
public class MyGridView extends android.widget.GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored; the shifted maximum still fits the size bits of a
        // MeasureSpec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(
            widthMeasureSpec, heightMeasureSpec);
    }

}
