package com.ixravel.coremedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A line across the top that grows with the recorded seconds towards the longest allowed.
 */
public class VideoRecodeLineProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total = 1;
    private int current;

    public VideoRecodeLineProgress(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#2F7BEE"));
    }

    /** The longest recording, in seconds. */
    public void setTotal(int seconds) {
        total = Math.max(1, seconds);
        invalidate();
    }

    /** Moves the line to the recorded seconds. */
    public void to(int seconds) {
        current = Math.max(0, Math.min(total, seconds));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * (current / (float) total), getHeight(), paint);
    }
}
