// Stand-in for the image-edit widgets (com.moy.imageedit) CustomPaintView: finger strokes over an image view, kept on a layer
// the size of the image's bitmap (getPaintBit) so that they can be merged into it; undo takes the last stroke off.
package com.moy.imageedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomPaintView extends View {
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = new Paint(paint);
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    private Bitmap paintBit;
    private Canvas paintCanvas;
    private ImageViewTouch imageView;
    private boolean operation;
    private Stroke current;

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.RED);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /** The strokes go onto a layer the size of the bitmap shown by the image view. */
    public void setValue(Bitmap bitmap, ImageViewTouch imageView) {
        this.imageView = imageView;
        paintBit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBit);
        strokes.clear();
        invalidate();
    }

    public void setIsOperation(boolean operation) {
        this.operation = operation;
    }

    public boolean hasPaint() {
        return !strokes.isEmpty();
    }

    public Bitmap getPaintBit() {
        return paintBit;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
    }

    public void reset() {
        strokes.clear();
        redraw();
    }

    private void redraw() {
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (Stroke stroke : strokes) {
                paintCanvas.drawPath(stroke.path, stroke.paint);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!operation || paintCanvas == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        imageView.getImageViewMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] scale = new float[9];
                imageView.getImageViewMatrix().getValues(scale);
                current = new Stroke(paint);
                current.paint.setStrokeWidth(paint.getStrokeWidth() / (scale[0] == 0 ? 1 : scale[0]));
                current.path.moveTo(p[0], p[1]);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    redraw();
                }
                break;
            default:
                current = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBit != null && imageView != null) {
            canvas.drawBitmap(paintBit, imageView.getImageViewMatrix(), null);
        }
    }
}
