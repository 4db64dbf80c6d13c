// Stand-in for the image-edit widgets (com.moy.imageedit) TextStickerView: a text (lines of setText) that can be moved with a
// finger while it is the operation; layoutX/layoutY are its centre, scale and rotateAngle its transform, and
// drawText draws it so onto any canvas.
package com.moy.imageedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class TextStickerView extends View {
    public int layoutX;
    public int layoutY;
    public float scale = 1f;
    public float rotateAngle;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private EditText editText;
    private boolean operation;
    private boolean placed;
    private float lastX;
    private float lastY;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (!placed) {
            layoutX = getWidth() / 2;
            layoutY = getHeight() / 2;
            placed = true;
        }
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIsOperation(boolean operation) {
        this.operation = operation;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    public void clearText() {
        text = "";
        if (editText != null) {
            editText.setText(null);
        }
        invalidate();
    }

    public void resetView() {
        placed = false;
        scale = 1f;
        rotateAngle = 0f;
        invalidate();
    }

    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        String[] lines = text.split("\n");
        float lineHeight = paint.descent() - paint.ascent();
        canvas.save();
        canvas.scale(scale, scale, x, y);
        canvas.rotate(rotate, x, y);
        float top = y - lineHeight * lines.length / 2f - paint.ascent();
        for (int k = 0; k < lines.length; k++) {
            canvas.drawText(lines[k], x, top + k * lineHeight, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasText()) {
            drawText(canvas, layoutX, layoutY, scale, rotateAngle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!operation || !hasText()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            layoutX += (int) (event.getX() - lastX);
            layoutY += (int) (event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
