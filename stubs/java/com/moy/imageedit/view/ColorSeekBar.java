// Stand-in for the image-edit widgets (com.moy.imageedit) ColorSeekBar: a hue bar; touching it picks a colour and reports
// (bar position, alpha position, colour) to its listener.
package com.moy.imageedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFFFFFF};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private float position;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        float barHeight = getHeight() / 3f;
        canvas.drawRect(0, barHeight, getWidth(), 2 * barHeight, paint);
        paint.setShader(null);
        paint.setColor(colorAt(position));
        canvas.drawCircle(position * getWidth(), getHeight() / 2f, getHeight() / 2f, paint);
    }

    /** The colour at a fraction (0..1) of the bar. */
    private static int colorAt(float fraction) {
        float scaled = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        int index = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - index;
        int a = COLORS[index];
        int b = COLORS[index + 1];
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        position = getWidth() == 0 ? 0 : Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        invalidate();
        if (listener != null) {
            // The alpha position is always 0 in this stub, which draws no alpha bar, while the
            // library's bar can show one and report its position.
            listener.onColorChangeListener((int) (position * 100), 0, colorAt(position));
        }
        return true;
    }
}
