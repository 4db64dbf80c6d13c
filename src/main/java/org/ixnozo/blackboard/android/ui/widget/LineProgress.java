/*
 * Draws a horizontal progress bar as two rounded rectangles: a full-width background, with a
 * filled part over it whose width is progress / total of the view width. Colors, total and an
 * initial progress come from the LineProgress styleable. A nonzero initial progress is animated in
 * once the posted Runnable runs. After that, setProgress sets the value directly and
 * animateProgress animates it from zero, and both cap it at total.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.common.module.skin.SkinResources;
import com.ixravel.commons.Logger2;

import org.ixnozo.blackboard.android.R;

public class LineProgress extends View implements Runnable {

    private RectF bgRect = new RectF(0, 0, 0, 0);
    private RectF progressRect = new RectF(0, 0, 0, 0);
    private int total = 100;
    private int progress = 0;
    private int initialProgress = 0;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ValueAnimator animator;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineProgress);
        try {
            // Indexes into the LineProgress styleable array: 1 gives the progress color resource,
            // 0 the background color resource, 3 the total and 2 the initial progress. Any failure
            // while reading them is logged, and the field initializers are kept.
            int progressColorId = typedArray.getResourceId(1, 0);
            int bgColorId = typedArray.getResourceId(0, 0);
            total = typedArray.getInteger(3, 100);
            initialProgress = typedArray.getInteger(2, 0);
            progressPaint.setColor(SkinResources.getInstance().getColor2(progressColorId));
            bgPaint.setColor(SkinResources.getInstance().getColor2(bgColorId));
            assert total > initialProgress && initialProgress > 0;
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } finally {
            typedArray.recycle();
        }
        if (initialProgress != 0) {
            // run() is queued with post, so the initial animation starts from the view's message
            // queue rather than inside the constructor.
            post(this);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        int height = 200;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only an EXACTLY spec is honored. AT_MOST and UNSPECIFIED both give 200 px, even when an
        // AT_MOST limit is smaller.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width;
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives fully rounded ends. The filled width scales with
        // progress: for example, total 100, progress 30 and width 500 give 150 px.
        int cornorRadius = getMeasuredHeight() / 2;
        int width = (int) (progress * 1.0f / total * getWidth());
        bgRect.set(0, 0, getWidth(), getHeight());
        progressRect.set(0, 0, width, getHeight());
        // The background is drawn first, so the progress rectangle is painted over it.
        canvas.drawRoundRect(bgRect, cornorRadius, cornorRadius, bgPaint);
        canvas.drawRoundRect(progressRect, cornorRadius, cornorRadius, progressPaint);
    }

    public void animateProgress(int progress) {
        // The animation always starts from 0, not from the current progress, and runs for 800 ms.
        // Each frame stores the value and redraws.
        animator = ValueAnimator.ofInt(0, progress > total ? total : progress);
        animator.addUpdateListener(valueAnimator -> {
            this.progress = (int) valueAnimator.getAnimatedValue();
            invalidate();
        });
        animator.setDuration(800).start();
    }

    public void setProgress(int progress) {
        this.progress = progress > total ? total : progress;
        invalidate();
    }

    public void setTotal(int total) {
        // A new total is used from the next draw on. Values already stored in progress are not
        // capped again.
        this.total = total;
    }

    @Override
    public void run() {
        animateProgress(initialProgress);
    }
}
