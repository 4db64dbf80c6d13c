/*
 * Cuts a see-through rectangle in a frame layout. Each constructor sets up one reusable Paint and
 * an empty RectF. The caller sets the rectangle's edges. Drawing then erases that area from
 * whatever the layout has already painted.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RectGuideView extends FrameLayout {

    private Paint paint;
    private RectF guideRect;

    public RectGuideView(Context context) {
        super(context);
        init();
    }

    public RectGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        guideRect = new RectF();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With DST_OUT, the destination survives only where the source is transparent. Drawing
        // with the opaque default paint color therefore removes the pixels super.onDraw left
        // inside the rectangle.
        Xfermode xfermodeOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(xfermodeOut);
        canvas.drawRect(guideRect, paint);
    }

    /**
     * Only stores the four edges in view coordinates; the rectangle is used on the next draw.
     */
    public void setGuideRectF(float left, float top, float right, float bottom) {
        guideRect.left = left;
        guideRect.top = top;
        guideRect.right = right;
        guideRect.bottom = bottom;
    }
}
