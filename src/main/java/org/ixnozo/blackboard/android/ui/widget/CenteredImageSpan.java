/*
 * ImageSpan that centers its drawable on the middle of the text: getSize widens the line's font
 * metrics around that middle, and draw translates the canvas to the matching top edge before
 * drawing.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A span that centers an image vertically with respect to the text. This can be
 * used in place of {@link android.text.style.ImageSpan}.
 */
public class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Drawable b) {
		super(b);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.descent - fmPaint.ascent;
			int drHeight = rect.bottom - rect.top;
			// Example: ascent -40 and descent 10 give fontHeight 50 and centerY -15, so a 60 px
			// tall drawable sets ascent and top to -45 and descent and bottom to 15.
			int centerY = fmPaint.ascent + fontHeight / 2;

			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}

		// The reported width is the right edge of the drawable's bounds.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();

		Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
		int fontHeight = fmPaint.descent - fmPaint.ascent;
		// This uses the same center as getSize: with the numbers above the top lands at y + 10 -
		// 25 - 30 = y - 45, which matches the new ascent.
		canvas.translate(x, y + fmPaint.descent - fontHeight / 2 - (d.getBounds().bottom - d.getBounds().top) / 2);

		d.draw(canvas);
		canvas.restore();
	}
}
