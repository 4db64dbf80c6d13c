/*
 * A white outlined frame drawn along the view's edges, made visible by show and hidden again after
 * SHOW_DURATION, or at once by hide.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 点击对焦时显示的对焦框，显示一秒后自动隐藏。
 */
public class FocusView extends View
{
    private static final long SHOW_DURATION = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One kept Runnable, so removeCallbacks can find and cancel the pending hide that postDelayed
     * queued.
     */
    private final Runnable hideTask = this::hide;

    public FocusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void show()
    {
        // A repeated show drops the earlier hide, so the frame stays a full second from the latest
        // call.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        postDelayed(hideTask, SHOW_DURATION);
    }

    public void hide()
    {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The stroke is centred on the outline, so insetting by half its 3dp width keeps all of it
        // inside the view.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
