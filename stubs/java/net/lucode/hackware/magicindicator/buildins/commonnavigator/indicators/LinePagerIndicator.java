// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator) LinePagerIndicator: a line under the current title that slides to the
// next one as the pager scrolls. Modes: 0 = title width, 1 = content width, 2 = lineWidth.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * There is no MODE_MATCH_EDGE constant here; callers pass 0 for the title-width mode that the
     * library names MODE_MATCH_EDGE.
     */
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float xOffset;
    private List<Integer> colors;
    private List<PositionData> positions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float left(PositionData d) {
        return mode == 0 ? d.mLeft + xOffset : mode == 1 ? d.mContentLeft + xOffset : d.mLeft + (d.width() - lineWidth) / 2;
    }

    private float right(PositionData d) {
        return mode == 0 ? d.mRight - xOffset : mode == 1 ? d.mContentRight - xOffset : d.mLeft + (d.width() + lineWidth) / 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        if (colors != null && !colors.isEmpty()) {
            // This picks one colour from the list by position, so the line's colour jumps at each
            // page. The library blends the current page's colour with the next page's colour by
            // positionOffset.
            paint.setColor(colors.get(position % colors.size()));
        }
        // Both edges move linearly with positionOffset. The library lets you set separate start
        // and end interpolators, which this stub lacks.
        lineRect.left = left(current) + (left(next) - left(current)) * positionOffset;
        lineRect.right = right(current) + (right(next) - right(current)) * positionOffset;
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}
