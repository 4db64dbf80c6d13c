/*
 * TextView whose setTextSize treats its argument as sp and writes the pixel size straight into the
 * paint without calling super.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import skin.support.widget.SkinCompatTextView;

public class WheelTextView extends SkinCompatTextView {
    public WheelTextView(Context context) {
        super(context);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextSize(float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // Resources come from the context, or from the system when there is no context; for
        // example 16 sp at a scaled density of 2 gives 32 px.
        float fSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, r.getDisplayMetrics());

        if (fSize != getPaint().getTextSize()) {
            getPaint().setTextSize(fSize);
            if (getLayout() != null) {
                invalidate();
            }
        }
    }
}
