/*
 * Replaces a run of text with a drawable followed by a fixed label in its own color. The
 * drawable's bounds must be set beforehand, because both the reported width and the drawing
 * position come from them.
 */
package org.ixnozo.blackboard.android.ui.event

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

class ImageTextSpan(
    private val image: Drawable,
    private val spanText: String,
    private val color: Int
) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Adding 0.5f rounds the label's measured width to the nearest pixel, so 41.6 becomes 42.
        return image.bounds.width() + (paint.measureText(spanText) + 0.5f).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val bounds = image.bounds
        // Ascent is negative, so this is the full line height; with ascent -28 and descent 7 it is
        // 35.
        val height = paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent
        val baseline = y + paint.fontMetricsInt.descent
        // Center the drawable vertically within the text line height
        val ey = baseline - bounds.bottom - (height - bounds.height()) / 2
        canvas.save()
        canvas.translate(x, ey.toFloat())
        image.draw(canvas)
        canvas.restore()
        paint.color = this.color
        // The label starts right after the drawable, and baseline minus descent is simply y, the
        // text's own baseline.
        canvas.drawText(
            spanText,
            x + bounds.width(),
            (baseline - paint.fontMetricsInt.descent).toFloat(),
            paint
        )
    }

}
