/*
 * Draws a line image that sweeps up and down over the screen while a scan is shown. A
 * ValueAnimator repeats forever between a point 100 dp above the top and a point 20 dp above the
 * screen bottom; on each repeat the direction flips and the image switches. Each animated value
 * becomes the vertical offset applied in onDraw. The line's bounds come from padding, width and
 * ratio attributes and are recomputed on every measure. The view starts GONE and is driven by
 * showScan, pauseScan and hideScan.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.common.module.region.DensityUtils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class CorrectionScanView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
{

    Drawable lineDrawable;
    int linePaddingLeft, linePaddingRight, linePaddingBottom, linePaddingTop;
    int lineWidth;

    /**
     * Above 1 it is a line height in pixels; at 1 or below it is a fraction of the measured
     * height.
     */
    float lineRatio;  // 扫描范围

    private int animDuration; // 每次扫描时间毫秒

    /**
     * Upper sweep end, minus 100 dp, so the line can travel partly above the clip window.
     */
    private int animTopValue;

    /**
     * Lower sweep end, screen height minus 20 dp, which onDraw also uses as the bottom of its
     * clip.
     */
    private int animBottomValue;

    private ValueAnimator animator;

    private Interpolator interpolator;

    private int scanOffset; // 当前扫描偏移

    /**
     * False means sweeping bottom to top with the reverse image; true means top to bottom with the
     * plain image.
     */
    private boolean isReversed = false;

    public CorrectionScanView(Context context)
    {
        this(context, null);
    }

    public CorrectionScanView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CorrectionScanView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Defaults
        lineWidth = ContentUtils.getScreenWidth(context);
        lineRatio = 0.3f;
        animDuration = 1000;
        scanOffset = 0;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        // Sweep ends are set before the attributes are read, so scanOffset can start at
        // animBottomValue below.
        initDimensions();
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CorrectionScanView);
        lineDrawable = attr.getDrawable(9); // Line Drawable
        linePaddingLeft = attr.getDimensionPixelSize(3, 0);
        // The general padding attribute seeds all four sides, and the side-specific attributes
        // read next override it.
        linePaddingRight = linePaddingBottom = linePaddingTop = linePaddingLeft;

        // Expansion padding
        linePaddingLeft = attr.getDimensionPixelSize(5, linePaddingLeft);
        linePaddingRight = attr.getDimensionPixelSize(6, linePaddingRight);
        linePaddingBottom = attr.getDimensionPixelSize(4, linePaddingBottom);
        linePaddingTop = attr.getDimensionPixelSize(7, linePaddingTop);

        // Any value other than -1 later recenters the line horizontally, replacing the left and
        // right padding.
        lineWidth = attr.getDimensionPixelSize(8,
                lineWidth); // Line width
        // The ratio is read as a dimension and keeps the 0.3 default when the attribute is not
        // set.
        lineRatio = attr.getDimension(
                2, lineRatio); // Line ratio
        animDuration = attr.getInt(
                1, animDuration);

        attr.recycle();

        // The line rests at the lower end until the animator first runs.
        scanOffset = animBottomValue;

        setVisibility(GONE);
    }

    private void initDimensions()
    {
        interpolator = new LinearInterpolator();

        animTopValue = -DensityUtils.dpToPx(getContext(),100);
        animBottomValue = ContentUtils.getScreenHeight() - DensityUtils.dpToPx(getContext(),20);
    }

    public void setDrawableLine(Drawable drawable)
    {
        lineDrawable = drawable;
        // Reapplying the padding recomputes the bounds for the new drawable.
        setLinePadding(linePaddingLeft, linePaddingTop, linePaddingRight, linePaddingBottom);
    }

    public void setDrawableLine(int idDrawable)
    {
        setDrawableLine(getResources().getDrawable(idDrawable));
    }


    public void setLinePadding(int left, int top, int right, int bottom)
    {
        linePaddingLeft = left;
        linePaddingRight = right;
        linePaddingBottom = bottom;
        linePaddingTop = top;

        if (lineDrawable != null)
        {
            // Example: ratio 0.3 with a measured height of 2000 gives a 600 px line, and ratio 40
            // gives 40 px.
            float val = lineRatio > 1 ? lineRatio : getMeasuredHeight()
                    * lineRatio;
            int line_height = (int) val;

            if (lineWidth != -1)
            {
                // Centers a fixed-width line; measured width 1080 with lineWidth 900 gives 90 px
                // on each side.
                linePaddingLeft = (getMeasuredWidth() - lineWidth) / 2;
                linePaddingRight = linePaddingLeft;
            }

            // The drawable sits at linePaddingTop, and onDraw moves it by scanOffset.
            lineDrawable.setBounds(linePaddingLeft, linePaddingTop, getMeasuredWidth()
                    - linePaddingRight, linePaddingTop + line_height);
            // Keeps the animator's range current for the present direction.
            if (animator != null)
                updateAnimator();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bounds depend on the measured size, so they are redone after each measure.
        setLinePadding(linePaddingLeft, linePaddingTop, linePaddingRight, linePaddingBottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void showScan()
    {
        // Starts with the bottom-to-top image, because a cancel leaves isReversed false.
        setDrawableLine(R.drawable.img_cameragrid_reverse);
        setVisibility(View.VISIBLE);
        updateAnimator();

        // start is skipped while the animator runs, so repeated showScan calls do not restart the
        // sweep.
        if (animator != null && !animator.isRunning())
            animator.start();
    }

    public void hideScan()
    {
        // The animation is stopped and the direction reset before the view is hidden.
        cancelAnimator();
        setDrawableLine(R.drawable.img_cameragrid_reverse);
        setVisibility(View.GONE);
    }

    private void updateAnimator()
    {
        // Created once and reused; it repeats forever with RESTART, each cycle lasting
        // animDuration ms.
        if (animator == null)
        {

            animator = new ValueAnimator();
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.setDuration(animDuration);
        }

        if (isReversed)
            animator.setIntValues(animTopValue, animBottomValue);
        else
            animator.setIntValues(animBottomValue, animTopValue);
    }

    @Override
    public void onAnimationStart(Animator animation)
    {

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {

    }

    @Override
    public void onAnimationCancel(Animator animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
        // Runs at each cycle end to flip the direction. setDrawableLine already reapplies the old
        // direction through setLinePadding and updateAnimator, so the setIntValues call after it
        // is what sets the new range.
        if (isReversed)
        {
            setDrawableLine(R.drawable.img_cameragrid_reverse);
            animator.setIntValues(animBottomValue, animTopValue);
            isReversed = false;
            invalidate();
        } else
        {
            setDrawableLine(R.drawable.img_cameragrid);
            animator.setIntValues(animTopValue, animBottomValue);
            isReversed = true;
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // The animator holds int values, so the boxed value is an Integer.
        scanOffset = (Integer) animation.getAnimatedValue();
        invalidate();
    }

    public void pauseScan()
    {
        cancelAnimator();
    }

    private void cancelAnimator()
    {
        if (animator != null)
        {
            // end jumps to the range's last value and stops; resetting isReversed makes the next
            // run start bottom to top.
            animator.end();
            animator.cancel();
            isReversed = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (lineDrawable != null)
        {
            canvas.save();

            Rect bounds = lineDrawable.getBounds();
            // The clip spans from the top padding down to the lower sweep end less the bottom
            // padding, within the drawable's horizontal bounds; the translation moves the line by
            // the current offset inside that window.
            int top = linePaddingTop;
            int bottom = animBottomValue - linePaddingBottom;
            canvas.clipRect(bounds.left, top, bounds.right, bottom);
            canvas.translate(0, scanOffset);
            lineDrawable.draw(canvas);

            canvas.restore();
            super.onDraw(canvas);
        }
    }

}
