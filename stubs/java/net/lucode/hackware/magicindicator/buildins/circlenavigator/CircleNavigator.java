// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator) CircleNavigator: one circle per page, the current one filled; a tap on a
// circle is reported to its OnCircleClickListener.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class CircleNavigator extends View implements IPagerNavigator {
    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final float radius;
    private final float spacing;
    private int circleCount;
    private int currentIndex;
    private float offset;
    private boolean followTouch = true;
    private OnCircleClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
    }

    /**
     * With no onMeasure here, wrap_content takes all the width offered and the row of circles is
     * centred in it. The library's view instead measures itself to fit its circles.
     */
    private float startX() {
        return (getWidth() - (circleCount * 2 * radius + (circleCount - 1) * spacing)) / 2 + radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x = startX();
        paint.setStyle(Paint.Style.STROKE);
        for (int k = 0; k < circleCount; k++) {
            canvas.drawCircle(x + k * (2 * radius + spacing), y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float pos = currentIndex + (followTouch ? offset : 0);
        canvas.drawCircle(x + pos * (2 * radius + spacing), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP && circleCount > 0) {
            int index = Math.round((event.getX() - startX()) / (2 * radius + spacing));
            if (index >= 0 && index < circleCount) {
                listener.onClick(index);
            }
            return true;
        }
        return listener != null || super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentIndex = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        this.listener = listener;
    }
}
