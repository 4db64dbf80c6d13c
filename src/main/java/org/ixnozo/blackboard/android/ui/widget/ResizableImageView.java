/*
 * Sizes an image view so its height follows the drawable's aspect ratio at the width the parent
 * offers. With no drawable, it measures as a normal image view.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 动态测量控件大小
     * 实现动态设定ImageView的高度----等比例使用ImageView填充父容器
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The height spec is ignored. For example, a width of 1080 with a 400 by 300 drawable
            // gives ceil(810.0) = 810, and rounding up keeps a fractional height from losing its
            // last partial pixel.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int)Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
