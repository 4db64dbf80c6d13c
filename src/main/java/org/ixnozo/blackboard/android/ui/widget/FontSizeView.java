/*
 * Draws a horizontal step slider: a line with steps + 1 tick marks, three labels over the first,
 * second and last ticks, and a round shadowed thumb. initAttrs reads the XML attributes and builds
 * the paints, and onSizeChanged then lays the tick points out. onDraw and onTouchEvent both read
 * those points, so the size pass must run before either one. While dragging, the thumb follows the
 * finger. On release it snaps to a tick, stores that tick's index in currentIndex and reports it
 * to the ChangeListener.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.hubert.guide.util.ScreenUtils;
import com.common.module.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

public class FontSizeView extends View {

    /**
     * Fallback values passed to the TypedArray getters when an attribute is present but cannot be
     * read.
     */
    private int defaultLineWidth;
    private int defaultMargin;
    private int defaultColorValue = Color.rgb(33, 33, 33);
    private int defaultSteps = 3;
    private int defaultThumbColor = Color.WHITE;
    /**
     * Index into points where the thumb starts. It must lie in 0..steps, because onSizeChanged
     * uses it as a list index.
     */
    private int defaultPosition = 1;
    /**
     * Index of the tick the thumb last snapped to. It changes on touch release, in findPointAt,
     * and in setDefaultPosition.
     */
    private int currentIndex;
    // =============================attrs=================================
    private int steps = defaultSteps;
    private int lineWidth;
    private int margin;
    private int lineColorRes = R.color.com_title_color;//default
    private int textColorRes = R.color.com_title_color;//default
    private int leftTextSize = 14;
    private int midTextSize = 16;
    private int rightTextSize = 28;
    private int thumbColor = Color.WHITE;


    private int stepWidth;
    private int contentWidth;
    private int viewHeight;
    private Paint linePaint;
    private Paint leftTextPaint;
    private Paint rightTextPaint;
    private Paint midTextPaint;
    private float leftLabelWidth;
    private float rightLabelWidth;
    private float midLabelWidth;
    private Paint thumbPaint;

    /**
     * One Point per tick. There are steps + 1 of them, rebuilt on each size change, and all share
     * the vertical center.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * Horizontal thumb center in view pixels. It follows the raw touch x while dragging and
     * becomes a tick's x on release.
     */
    private float thumbX = 0;
    private float centerY;
    private ChangeListener changeListener;

    public interface ChangeListener {
        void onPositionChanged(int position);
    }

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }


    /**
     * Converts the default sizes from dp, then lets any XML attributes override them. Paints are
     * created only after the attributes are read, so they pick up the final colors and sizes.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        defaultLineWidth = ScreenUtils.dp2px(context, 2);
        defaultMargin = ScreenUtils.dp2px(context, 35);
        margin = defaultMargin;
        lineWidth = ScreenUtils.dp2px(context, 1);
        // Only the attributes actually set in XML are visited, through getIndexCount and getIndex,
        // so every other field keeps its initializer.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontSizeView);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            readAttr(attr, ta);
        }
        ta.recycle();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Colors are resolved from resource ids through SkinResources rather than set as raw color
        // values.
        linePaint.setColor(SkinResources.getInstance().getColor2(lineColorRes));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(lineWidth);

        leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftTextPaint.setColor(SkinResources.getInstance().getColor2(textColorRes));
        leftTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text sizes are read from XML as plain integers and treated as dp here. For example, 14
        // becomes 42 px at a density of 3.
        leftTextPaint.setTextSize(ScreenUtils.dp2px(context, (float) leftTextSize));
        // The measured label width is used in onDraw to center each label on its tick, by
        // subtracting half of it.
        leftLabelWidth = leftTextPaint.measureText("A");

        rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightTextPaint.setColor(SkinResources.getInstance().getColor2(textColorRes));
        rightTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rightTextPaint.setTextSize(ScreenUtils.dp2px(context, (float) rightTextSize));
        rightLabelWidth = rightTextPaint.measureText("A");

        midTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midTextPaint.setColor(SkinResources.getInstance().getColor2(textColorRes));
        midTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        midTextPaint.setTextSize(ScreenUtils.dp2px(context, (float) midTextSize));
        midLabelWidth = midTextPaint.measureText("标准");

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        // Software rendering is switched on so the shadow layer is drawn around the circle, since
        // hardware rendering may not draw shadow layers on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        thumbPaint.setShadowLayer(2, 0, 0, Color.rgb(33, 33, 33));
    }

    /**
     * attr is an index into the FontSizeView styleable array. Each index listed here sets one
     * field, and an index not listed is ignored.
     */
    private void readAttr(int attr, TypedArray ta) {
        if (attr == 4) {
            lineColorRes = ta.getResourceId(attr, defaultColorValue);
        } else if (attr == 1) {
            thumbColor = ta.getColor(attr, defaultThumbColor);
        } else if (attr == 5) {
            lineWidth = ta.getDimensionPixelSize(attr, defaultLineWidth);
        } else if (attr == 2) {
            margin = ta.getDimensionPixelSize(attr, defaultMargin);
        } else if (attr == 9) {
            steps = ta.getInteger(attr, defaultSteps);
        } else if (attr == 8) {
            textColorRes = ta.getResourceId(attr, textColorRes);
        } else if (attr == 6) {
            leftTextSize = ta.getInteger(attr, leftTextSize);
        } else if (attr == 7) {
            midTextSize = ta.getInteger(attr, midTextSize);
        } else if (attr == 0) {
            rightTextSize = ta.getInteger(attr, rightTextSize);
        } else if (attr == 3) {
            defaultPosition = ta.getInteger(attr, defaultPosition);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each tick x is offset by margin plus the left padding, so the first tick sits margin
        // pixels inside the padding. For example, with w 1080, no padding, margin 100 and steps 3,
        // stepWidth is (1080 - 200) / 3 = 293 by integer division, which gives ticks at 100, 393,
        // 686 and 979.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h;
        centerY = viewHeight / 2;
        stepWidth = (contentWidth - margin * 2) / steps;
        points.clear();
        for (int i = 0; i <= steps; i++) {
            points.add(new Point(margin + stepWidth * i + getPaddingLeft(), viewHeight / 2));
        }
        // The thumb is placed here from defaultPosition, so a later setDefaultPosition moves the
        // thumb only after the next size change.
        thumbX = points.get(defaultPosition).x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //text
        canvas.drawText("A", points.get(0).x - leftLabelWidth / 2, viewHeight / 2 - 50, leftTextPaint);
        canvas.drawText("标准", points.get(1).x - midLabelWidth / 2, viewHeight / 2 - 50, midTextPaint);
        canvas.drawText("A", points.get(points.size() - 1).x - rightLabelWidth / 2, viewHeight / 2 - 50, rightTextPaint);
        //line
        canvas.drawLine(points.get(0).x, viewHeight / 2, points.get(points.size() - 1).x, viewHeight / 2, linePaint);
        //dot
        for (Point point : points) {
            // Each tick is a 40 px vertical stroke centered on the line, shifted 1 px to the
            // right, just like the thumb circle.
            canvas.drawLine(1 + point.x, viewHeight / 2 - 20, 1 + point.x, viewHeight / 2 + 20, linePaint);
        }
        // The thumb center is kept at least margin pixels from the left edge. The clamp does not
        // include the left padding, and it also updates the stored thumbX.
        if (thumbX < margin) {
            thumbX = margin;
        }
        // The circle's radius is margin itself, so the thumb spans the whole margin left around
        // each end tick.
        canvas.drawCircle(1 + thumbX, centerY, margin, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event moves the thumb to the raw touch x before the action is checked, including
        // the release that snaps it back.
        thumbX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release beyond either end snaps to that end; any other release that matches no
                // point keeps currentIndex, and the thumb always snaps to currentIndex's point.
                if (findPointAt(thumbX) == null) {
                    currentIndex = thumbX < points.get(0).x ? 0
                            : thumbX > points.get(points.size() - 1).x ? points.size() - 1 : currentIndex;
                }
                thumbX = points.get(currentIndex).x;
                invalidate();
                if (changeListener != null) {
                    changeListener.onPositionChanged(currentIndex);
                }
                break;
        }
        // Returning true for every action claims the whole gesture, so this view keeps getting the
        // MOVE and UP events that follow.
        return true;
    }

    /**
     * Returns the first tick within half a step of x, and also writes that tick's index into
     * currentIndex as a side effect. For example, with stepWidth 293 the tolerance is 146, so x =
     * 500 matches the tick at 393 and sets index 1.
     */
    private Point findPointAt(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (Math.abs(p.x - x) < stepWidth / 2) {
                currentIndex = i;
                return p;
            }
        }
        return null;
    }

    public void setChangeCallbackListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Sets both the start index and currentIndex, then notifies the listener at once, before any
     * redraw.
     */
    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        currentIndex = this.defaultPosition;
        if (changeListener != null) {
            changeListener.onPositionChanged(currentIndex);
        }
        invalidate();
    }

    public int getCurrentProgress() {
        return currentIndex;
    }

}
