/*
 * Draws a loading icon made of several parts: a ring with a gap at the bottom closed by a slanted
 * base, a white highlight arc, two strokes under the base, and five radial ticks around the top.
 * onBoundsChange sets the base radius. The setters store a value and call invalidateSelf. draw
 * rebuilds every path from the current state each frame, so the callers drive the animation by
 * calling the setters repeatedly.
 */
package org.ixnozo.blackboard.android.ui.widget.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable {

    private final Path outerPath = new Path();
    private final Path innerPath = new Path();
    /**
     * Degrees between neighbouring ticks.
     */
    private final int stepAngle = 35;

    private RectF arcBounds;

    private int currentRadius;

    private final int primaryColor = Color.parseColor("#FFAA00");
    private final int secondaryColor = Color.parseColor("#FFC814");
    private int baseRadius;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 300 degrees of ring leaves a 60-degree gap centred on the bottom.
     */
    private int sweepAngle = 300;

    /**
     * At 0 each tick spans 0.8 of the radius. At 1 a tick's start meets its end, so the ticks
     * vanish.
     */
    public void setLineProgress(float progress) {
        this.lineProgress = progress;
        invalidateSelf();
    }

    private float lineProgress;

    public void setAngle(int angle) {
        this.angle = angle;
        invalidateSelf();
    }

    private int angle;

    /**
     * Scale 0 draws the icon at 80% of the base radius. Larger values grow it toward the full base
     * radius.
     */
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    private float scale;

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A quarter of the width. For example, a 400-pixel-wide drawable has a base radius of 100.
        baseRadius = (int) (bounds.width() * 1.0f / 4);
        this.currentRadius = baseRadius;
    }

    /**
     * Maps 0 to 1 onto 0 to 255. For example, 0.5 gives 127.
     */
    public void setTickAlpha(float alpha) {
        tickPaint.setAlpha((int) (255 * alpha));
        invalidateSelf();
    }

    private float getLongArm() {
        return currentRadius * 0.5f;
    }

    private float getShortArm() {
        return currentRadius * 0.4f;
    }

    private float getArcInset() {
        return currentRadius * 0.4f;
    }

    @Override
    public void draw(Canvas canvas) {

        // With baseRadius 100, scale 0 gives a current radius of 80.
        this.currentRadius = (int) (baseRadius * (0.8f + scale * 0.19999999f));

        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(20);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);
        // Keeps the RGB of primaryColor but reuses the paint's current alpha, so the value from
        // setAlpha survives this recolouring on every frame.
        strokePaint.setColor((primaryColor & 0x00FFFFFF) | (strokePaint.getAlpha() << 24));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(10);
        // Keeps the alpha set by setTickAlpha in the same way.
        tickPaint.setColor((primaryColor & 0x00FFFFFF) | (tickPaint.getAlpha() << 24));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint.setColor(secondaryColor);
        fillPaint.setStyle(Paint.Style.FILL);

        Rect bounds = getBounds();
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();
        // Empty bounds draw nothing. The paints are already configured by this point.
        if (bounds.width() == 0 || bounds.height() == 0) return;

        outerPath.reset();
        innerPath.reset();

        float stroke = strokePaint.getStrokeWidth();

        int radius = currentRadius;
        arcBounds = new RectF(-radius, -radius, radius, radius);
        arcBounds.offset(centerX, centerY);
        // 添加内外圆弧的路径
        outerPath.addArc(arcBounds, 270 - sweepAngle / 2, sweepAngle);

        // Insetting by half the stroke width puts the inner fill's edge at the inner edge of the
        // outline.
        arcBounds.inset(stroke / 2, stroke / 2);
        innerPath.addArc(arcBounds, 270 - sweepAngle / 2, sweepAngle);

        // 圆弧缺口下方的连接路径
        float lineRadius = currentRadius * 0.08f;
        float[] startPoint = new float[2];
        float[] endPoint = new float[2];
        // (360 - 300) / 2 = 30, so this is cx - 0.5r, cy + 0.866r, the left end of the gap.
        // endPoint mirrors it at cx + 0.5r.
        startPoint[0] = (float) (-currentRadius * Math.sin(Math.toRadians((360 - sweepAngle) / 2))) + centerX;
        startPoint[1] = (float) (currentRadius * Math.cos(Math.toRadians((360 - sweepAngle) / 2)) + centerY);

        endPoint[0] = (float) (currentRadius * Math.sin(Math.toRadians((360 - sweepAngle) / 2))) + centerX;
        endPoint[1] = startPoint[1];

        outerPath.moveTo(startPoint[0], startPoint[1]);
        // The left side drops by the long arm (0.5r) and the right side by the short arm (0.4r),
        // so the base slopes up toward the right. The quad curves round both corners with a size
        // of 0.08r.
        outerPath.lineTo(startPoint[0], startPoint[1] + getLongArm() - lineRadius);
        outerPath.quadTo(startPoint[0], startPoint[1] + getLongArm(), startPoint[0] + lineRadius * 0.8f, startPoint[1] + getLongArm() - lineRadius * 0.2f);
        outerPath.lineTo(endPoint[0] - lineRadius * 0.2f, endPoint[1] + getShortArm() + lineRadius * 0.2f);
        outerPath.quadTo(endPoint[0], endPoint[1] + getShortArm(), endPoint[0], endPoint[1] + getShortArm() - lineRadius * 0.8f);
        outerPath.lineTo(endPoint[0], endPoint[1]);

        // Repeats the base at the inner radius, so the fill follows the outline.
        startPoint[0] = (float) (-(currentRadius - stroke / 2) * Math.sin(Math.toRadians((360 - sweepAngle) / 2))) + centerX;
        startPoint[1] = (float) (((currentRadius - stroke / 2) * Math.cos(Math.toRadians((360 - sweepAngle) / 2))) + centerY);
        endPoint[0] = (float) ((currentRadius - stroke / 2) * Math.sin(Math.toRadians((360 - sweepAngle) / 2))) + centerX;
        endPoint[1] = startPoint[1];

        innerPath.moveTo(startPoint[0], startPoint[1]);
        innerPath.lineTo(startPoint[0], startPoint[1] + getLongArm() - lineRadius);
        innerPath.quadTo(startPoint[0], startPoint[1] + getLongArm(), startPoint[0] + lineRadius * 0.8f, startPoint[1] + getLongArm() - lineRadius * 0.2f);
        innerPath.lineTo(endPoint[0] - lineRadius * 0.2f, endPoint[1] + getShortArm() + lineRadius * 0.2f);
        innerPath.quadTo(endPoint[0], endPoint[1] + getShortArm(), endPoint[0], endPoint[1] + getShortArm() - lineRadius * 0.8f);
        innerPath.lineTo(endPoint[0], endPoint[1]);

        // The outline is drawn before the fill, because the fill then covers the inner half of the
        // stroke.
        canvas.drawPath(outerPath, strokePaint);
        canvas.drawPath(innerPath, fillPaint);

        RectF insetArc = new RectF(arcBounds);
        insetArc.inset(getArcInset(), getArcInset());
        // arcBounds is already inset here. The highlight lies a further 0.4r inside and runs from
        // -70 to -20 degrees, up to the right.
        canvas.drawArc(insetArc, -70, 50, false, arcPaint);

        // 在底部绘制两条横线
        canvas.save();
        // Moves to the middle of the base: cos(30°) r below the centre, plus the average of the
        // two arm lengths.
        canvas.translate(centerX, (float) (centerY + currentRadius * Math.cos(Math.toRadians(360 - sweepAngle) / 2) + (getShortArm() + getLongArm()) / 2));
        // Equals the gap width, 2r·sin 30° = r.
        float length = (float) (currentRadius * 2 * Math.sin(Math.toRadians(360 - sweepAngle) / 2));
        float head = currentRadius * 0.2f;
        // Tilts the strokes to the base's slope, atan(0.1r / r), about 5.7 degrees. The rotation
        // is counter-clockwise so the right end rises like the base.
        canvas.rotate((float) Math.toDegrees(Math.atan((getLongArm() - getShortArm()) / (currentRadius * 2 * Math.sin(Math.toRadians(360 - sweepAngle) / 2)))) * -1);
        // The two strokes are 70% and 40% of the gap width, placed 0.2r and 0.4r below the base.
        canvas.drawLine(-length * 0.7f * 0.5f, head, length * 0.7f * 0.5f, head, strokePaint);
        canvas.drawLine(-length * 0.4f * 0.5f, head * 2f, length * 0.4f * 0.5f, head * 2f, strokePaint);
        canvas.restore();

        // 圆外的放射短线，长度随进度变化
        int count = canvas.save();
        canvas.translate(centerX, centerY);
        // Together with the steps of 35 degrees, this puts the ticks at 200, 235, 270, 305 and 340
        // degrees, fanned around the top with the middle one straight up.
        canvas.rotate(200);
        for (int i = 0; i < 5; ++i) {
            canvas.save();
            canvas.rotate(stepAngle * i);

            // Each tick runs from r·(1.1 + 0.8·lineProgress) out to 1.9r.
            canvas.drawLine(radius + radius * 0.1f + radius * 0.8f * lineProgress, 0, radius + radius * 0.9f, 0, tickPaint);
            canvas.restore();
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the outline and the base strokes use strokePaint, so the fill, the highlight and
        // the ticks ignore this alpha.
        strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter reaches strokePaint alone, as setAlpha does.
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
