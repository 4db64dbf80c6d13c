/*
 * An image view whose measured height follows its width. The mode starts as TYPE_IMAGE_MORE_WIDTH,
 * giving a height of 0.75 of the width, and TYPE_IMAGE_MORE_HEIGHT gives 1.34 of the width.
 * setImageWidthHeightMore picks the mode from a source size and asks for a new layout.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class VideoImageView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        // The constructor body runs after the property initializer, so this call replaces the
        // empty default.
        initImageType()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initImageType()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initImageType()
    }

    private var imageType = ""

    private fun initImageType() {
        imageType = TYPE_IMAGE_MORE_WIDTH
    }

    companion object {
        const val TYPE_IMAGE_MORE_WIDTH: String = "TYPE_IMAGE_MORE_WIDTH"
        const val TYPE_IMAGE_MORE_HEIGHT: String = "TYPE_IMAGE_MORE_HEIGHT"
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Padding is subtracted and the result becomes the measured width. For example, a size of
        // 400 with 10 px padding on each side gives 380.
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // This default also covers any imageType outside the two constants.
        var height = width * 0.75

        when (imageType) {
            //图片宽度大于等于高度显示,默认比例为4：3
            TYPE_IMAGE_MORE_WIDTH -> height = width * 0.75

            //图片高度大于宽度显示,比例为4：3
            TYPE_IMAGE_MORE_HEIGHT -> height = width * 1.34
        }
        // toInt truncates. For example, a width of 380 gives a height of 285 in more-width mode
        // and 509 (from 509.2) in more-height mode.
        setMeasuredDimension(width, height.toInt())
    }

    private fun setMoreWidthMode() {
        imageType = TYPE_IMAGE_MORE_WIDTH
    }

    private fun setMoreHeightMode() {
        imageType = TYPE_IMAGE_MORE_HEIGHT
    }

    fun setImageWidthHeightMore(width: Int, height: Int) {
        // A square source (width equal to height) uses the more-width ratio.
        if (width >= height) {
            setMoreWidthMode()
        } else {
            setMoreHeightMode()
        }
        // The new mode only affects the size once onMeasure runs again, which requestLayout
        // triggers.
        requestLayout()
    }
}
