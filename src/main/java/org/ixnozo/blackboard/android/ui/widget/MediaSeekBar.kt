/*
 * Draws a seek bar whose thumb is a filled rounded rectangle centred on the current progress
 * position, with caller-supplied text centred inside it. The constructors fix the pixel sizes and
 * take the colours and progress drawable from SkinResources. onDraw lets the base class draw
 * first, then turns progress into an x position and asks computeThumbRect for the rectangle. It
 * then paints the background and then the text, so the text lands on top.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R

/**
 * 自定义媒体进度条
 *
 */
class MediaSeekBar : AppCompatSeekBar {
    private var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //进度文字
    var mediaProgressText: String = ""
    /**
     * Sizes are in pixels, converted from dp once at construction. For example, 72 dp at density
     * 2.0 gives 144 px, so the thumb reaches 72 px either side of the progress position.
     */
    private var thumbWidth: Int = 0
    private var barHeight: Int = 0
    private var cornerRadius: Float = 0f

    /**
     * All three constructors run the same setup. Zero padding lets the base drawing span the full
     * view width, which is the width onDraw scales progress against.
     */
    constructor(context: Context) : super(context) {
        setPadding(0, 0, 0, 0)
        thumbWidth = dpToPx(context, 72f)
        barHeight = dpToPx(context, 25f)
        cornerRadius = dpToPx(context, 10f).toFloat()
        fillPaint.color = SkinResources.getInstance().getColor2(R.color.com_title_color)
        fillPaint.style = Paint.Style.FILL
        textPaint.style = Paint.Style.STROKE
        textPaint.color = SkinResources.getInstance().getColor2(R.color.chat_receiver_bg_color)
        textPaint.textSize = dpToPx(context, 8f).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        progressDrawable = SkinResources.getInstance().getDrawable2(R.drawable.seek_media_progress)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setPadding(0, 0, 0, 0)
        thumbWidth = dpToPx(context, 72f)
        barHeight = dpToPx(context, 25f)
        cornerRadius = dpToPx(context, 10f).toFloat()
        fillPaint.color = SkinResources.getInstance().getColor2(R.color.com_title_color)
        fillPaint.style = Paint.Style.FILL
        textPaint.style = Paint.Style.STROKE
        textPaint.color = SkinResources.getInstance().getColor2(R.color.chat_receiver_bg_color)
        textPaint.textSize = dpToPx(context, 8f).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        progressDrawable = SkinResources.getInstance().getDrawable2(R.drawable.seek_media_progress)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(0, 0, 0, 0)
        thumbWidth = dpToPx(context, 72f)
        barHeight = dpToPx(context, 25f)
        cornerRadius = dpToPx(context, 10f).toFloat()
        fillPaint.color = SkinResources.getInstance().getColor2(R.color.com_title_color)
        fillPaint.style = Paint.Style.FILL
        textPaint.style = Paint.Style.STROKE
        textPaint.color = SkinResources.getInstance().getColor2(R.color.chat_receiver_bg_color)
        textPaint.textSize = dpToPx(context, 8f).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        progressDrawable = SkinResources.getInstance().getDrawable2(R.drawable.seek_media_progress)
    }

    /**
     * mediaProgressText is read on every draw. Assigning it does not invalidate the view, so new
     * text appears on the next redraw.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Maps progress to a pixel x across the whole width: progress 30 of max 100 on a 1000 px
        // view gives 300. This local shadows the progress property for the rest of the method.
        val progress = ((progress.toDouble() / max) * width).toInt()

        val bgRect = computeThumbRect(progress)

        drawRoundedBackground(canvas, bgRect)
        drawProgressText(canvas, bgRect)
    }

    /**
     * 计算当前 Thumb 的矩形区域
     */
    private fun computeThumbRect(progress: Int): RectF {
        // Spare height above the bar. When the view is no taller than barHeight it is 0, and the
        // rectangle spans the full view height.
        val top = if (height > barHeight) (height - barHeight) else 0
        val bottom = if (height > barHeight) top / 2f + barHeight else height.toFloat()

        // The top is half of the spare height, so a 25 dp bar sits centred vertically. The bottom
        // is barHeight measured from that offset, so on a taller view the rectangle keeps the full
        // barHeight.
        val rect = RectF((progress - thumbWidth / 2).toFloat(), top.toFloat() / 2,
                (progress + thumbWidth / 2).toFloat(), bottom.toFloat())

        // Clamps the rectangle to the view edges while keeping thumbWidth. With a 144 px thumb on
        // a 1000 px view, x = 50 gives 0..144, and x = 950 (past 928) gives 856..1000.
        if (progress < thumbWidth / 2) {
            rect.left = 0f
            rect.right = thumbWidth.toFloat()
        } else if (progress > width - thumbWidth / 2) {
            rect.left = width - thumbWidth.toFloat()
            rect.right = width.toFloat()
        }

        return rect
    }

    private fun drawRoundedBackground(canvas: Canvas, rect: RectF) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
    }

    private fun drawProgressText(canvas: Canvas, rect: RectF) {
        val fontMetrics = textPaint.fontMetrics
        // Centres the font box on the rectangle. With top 25, bottom 75, font top -20 and font
        // bottom 5, the baseline is (100 - 5 + 20) / 2 = 57.5, so the glyph box spans 37.5..62.5
        // around the centre 50.
        val baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2
        canvas.drawText(mediaProgressText, rect.centerX(), baseline, textPaint)
    }

    /**
     * dp 转 Px
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
        // giving 38.
        return (dp * density + 0.5f).toInt()
    }
}
