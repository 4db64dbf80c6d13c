package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image (a video cover) shown centre-cropped at the proportion of its source: the height
 * follows the measured width, within the square's bounds for tall sources.
 */
public class CenterScaleImageView extends AppCompatImageView {

    private int proportionHeight;
    private int proportionWidth;

    public CenterScaleImageView(Context context) {
        this(context, null);
    }

    public CenterScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The source's height and width; 0 for either keeps the layout's own height. */
    public void setUpProportion(int height, int width) {
        this.proportionHeight = height;
        this.proportionWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (proportionHeight > 0 && proportionWidth > 0) {
            int width = getMeasuredWidth();
            int height = Math.min(width, width * proportionHeight / proportionWidth);
            setMeasuredDimension(width, height);
        }
    }
}
