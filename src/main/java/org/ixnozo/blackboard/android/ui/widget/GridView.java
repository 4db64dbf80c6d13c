/*
 * Replaces the height spec with a very large AT_MOST limit so the grid measures itself tall enough
 * for all its rows, instead of scrolling inside a limited height.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GridView extends android.widget.GridView {


	public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two bits because MeasureSpec keeps the mode in the top two
		// bits, so a larger size would overflow into them.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
