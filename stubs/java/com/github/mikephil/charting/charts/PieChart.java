// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting) PieChart: draws its data set as slices (a ring when
// the hole is on) with the center text, grows in with animateY, turns with a drag (slowing by the friction
// coefficient after release) and reports a tapped slice, or a tap beside them, to its listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Extends View directly here, unlike MPAndroidChart, where PieChart derives from its chart base
 * classes, which are ViewGroups.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private String description = "";
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int holeColor = Color.WHITE;
    private float rotationAngle = 270f;
    private float dragDecelerationFrictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];
    private float phaseY = 1f;
    private float lastAngle;
    private float angularVelocity;
    private int selected = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValues(Highlight[] highs) {
        // Only the first highlight is kept, unlike MPAndroidChart, which draws every highlighted
        // slice in the array.
        selected = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing.interpolator());
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float total() {
        float sum = 0;
        for (int k = 0; k < data.getDataSet().getEntries().size(); k++) {
            sum += data.getDataSet().getEntries().get(k).getY();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = extraOffsets[0] * density;
        float top = extraOffsets[1] * density;
        float w = getWidth() - left - extraOffsets[2] * density;
        float h = getHeight() - top - extraOffsets[3] * density;
        float radius = Math.min(w, h) / 2f;
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (data != null && data.getDataSet() != null && total() > 0) {
            PieDataSet set = data.getDataSet();
            float total = total();
            float angle = rotationAngle;
            for (int k = 0; k < set.getEntries().size(); k++) {
                float sweep = set.getEntries().get(k).getY() / total * 360f * phaseY;
                paint.setColor(set.getColor(k));
                RectF r = circle;
                if (k == selected) {
                    float shift = set.getSelectionShift() * density;
                    r = new RectF(circle.left - shift, circle.top - shift, circle.right + shift, circle.bottom + shift);
                }
                float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
                canvas.drawArc(r, angle + space / 2, sweep - space, true, paint);
                if (data.isDrawValuesEnabled()) {
                    float value = set.getEntries().get(k).getY();
                    double mid = Math.toRadians(angle + sweep / 2);
                    float at = radius * (drawHole ? (1 + holeRadius / 100f) / 2 : 0.6f);
                    canvas.drawText(usePercentValues ? Math.round(value / total * 100) + " %" : String.valueOf(value),
                            cx + (float) Math.cos(mid) * at, cy + (float) Math.sin(mid) * at, centerPaint);
                }
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (legend.isEnabled() && data != null && data.getDataSet() != null) {
            float size = centerPaint.getTextSize();
            for (int k = 0; k < data.getDataSet().getEntries().size(); k++) {
                float y = size * (k + 1);
                paint.setColor(data.getDataSet().getColor(k));
                canvas.drawRect(0, y - size * 0.8f, size * 0.8f, y, paint);
                canvas.drawText(data.getDataSet().getEntries().get(k).getLabel(), size + centerPaint.measureText(
                        data.getDataSet().getEntries().get(k).getLabel()) / 2, y, centerPaint);
            }
        }
        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, getWidth() - centerPaint.measureText(description) / 2, getHeight() - centerPaint.descent(), centerPaint);
        }
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            int width = (int) Math.max(1, radius * holeRadius / 100f * 1.4f);
            StaticLayout layout = new StaticLayout(centerText, centerPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - circle.centerY(), x - circle.centerX()));
    }

    /** The index of the slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        if (data == null || data.getDataSet() == null || total() <= 0) {
            return -1;
        }
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float radius = circle.width() / 2f;
        if (dist > radius || (drawHole && dist < radius * holeRadius / 100f)) {
            return -1;
        }
        float angle = ((angleOf(x, y) - rotationAngle) % 360f + 360f) % 360f;
        float start = 0;
        for (int k = 0; k < data.getDataSet().getEntries().size(); k++) {
            start += data.getDataSet().getEntries().get(k).getY() / total() * 360f;
            if (angle < start) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event.getX(), event.getY());
                angularVelocity = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled) {
                    float angle = angleOf(event.getX(), event.getY());
                    angularVelocity = angle - lastAngle;
                    rotationAngle += angularVelocity;
                    lastAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(angularVelocity) > 1f) {
                    postOnAnimation(this::decelerate);
                } else {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void decelerate() {
        angularVelocity *= dragDecelerationFrictionCoef;
        rotationAngle += angularVelocity;
        invalidate();
        if (Math.abs(angularVelocity) > 0.1f) {
            postOnAnimation(this::decelerate);
        }
    }

    private void onTap(float x, float y) {
        int index = sliceAt(x, y);
        selected = index == selected ? -1 : index;
        invalidate();
        if (listener != null) {
            if (selected < 0) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(data.getDataSet().getEntries().get(selected),
                        new Highlight(selected));
            }
        }
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
    }

    public void setCenterTextSize(float sizeDp) {
        centerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics()));
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * Takes a plain string here, whereas MPAndroidChart 3.x sets the description through a
     * Description object.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }
}
