/*
 * Draws a name string centred on a filled background, with a 40dp square intrinsic size. Both
 * paints are reconfigured on every draw. setAlpha and setColorFilter change only the background
 * paint and request a redraw, so the text is never faded or filtered.
 */
package org.ixnozo.blackboard.android.ui.widget.progress

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import org.ixnozo.blackboard.android.utils.ContentUtils

class DefaultAvatarDrawable(private val name: String) : Drawable() {


    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)


    override fun getIntrinsicWidth(): Int = ContentUtils.dpToPx(40F)


    override fun getIntrinsicHeight(): Int = ContentUtils.dpToPx(40F)

    private val backgroundColor = Color.parseColor("#4F94FF")

    private val textColor = Color.parseColor("#FFFFFF")

    override fun draw(canvas: Canvas) {
        // Centring uses the intrinsic 40dp size rather than the drawable's bounds, so the text
        // lands in the middle only when the bounds match that size.
        val rectF = RectF(0F, 0F, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())


        backgroundPaint.style = Paint.Style.FILL
        // Assigning a colour also overwrites the paint's alpha, so the value from setAlpha is
        // saved first and reapplied afterwards.
        val savedAlpha = backgroundPaint.alpha
        backgroundPaint.color = backgroundColor
        backgroundPaint.alpha = savedAlpha

        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 8F
        textPaint.textSize = ContentUtils.dpToPx(13F).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = textColor

        // drawPaint fills the whole clip area, not only rectF.
        canvas.drawPaint(backgroundPaint)

        // Baseline that centers the text vertically in the bounds
        val fontMetrics = textPaint.fontMetrics
        // For example, top -40, bottom 10 and centerY 60 give 50 / 2 - 10 + 60 = 75 as the
        // baseline y.
        val y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + rectF.centerY()
        canvas.drawText(name, rectF.centerX(), y, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object
}
