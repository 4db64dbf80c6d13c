/*
 * Lays out a grid of square, centre-cropped images, columnCount per row and at most maxRows rows.
 * When the list holds more images than fit, it shades the last cell and writes the leftover count
 * in it. Callers set columnCount and maxRows, then call setImages to rebuild the child ImageViews,
 * then bindImages to hand each child and its list item to an ImageLoader. The cell size is the
 * measured width shared evenly among the columns, and onLayout recomputes it from the final width
 * before placing the rows.
 */
package org.ixnozo.blackboard.android.ui.widget.commom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import skin.support.widget.SkinCompatRelativeLayout
import kotlin.math.min

/**
 * 九宫格图片控件
 */
class MultiImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SkinCompatRelativeLayout(context, attrs, defStyleAttr) {
    private var sizeModeAuto = 0    // 自动模式
    private var itemSize = 0   // 每个格子的尺寸
    private var rowCount = 0  // 行数
    /**
     * This and columnCount both start at 0, so they must be set before setImages; setImages
     * divides by columnCount.
     */
    private var maxRows = 0           // 最多显示几行
    private var columnCount = 0       // 列数,每行显示多少个格子
    private val minCount = 1
    private var sizeMode = sizeModeAuto
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG) // 和Rect配合计算文字的宽高尺寸
    private val textBounds = Rect()
    private val aspectRatio = 1.0f   // item之间的宽高比
    private var verticalSpacing = 30   // item之间的间距
    private var horizontalSpacing = 12 // item之间的间距
    private var images: List<*> = mutableListOf<String>()
    private var showOverflowCount = true

    fun setMaxRows(maxRows: Int): MultiImageView {
        // Negative values and repeats are ignored; a change only affects the next setImages, which
        // decides how many cells to create.
        if (maxRows >= 0 && maxRows != this.maxRows) {
            this.maxRows = maxRows
        }
        return this
    }

    fun setColumnCount(columnCount: Int): MultiImageView {
        if (columnCount >= 0 && columnCount != this.columnCount) {
            this.columnCount = columnCount
        }
        return this
    }

    fun setShowOverflowCount(showOverflowCount: Boolean): MultiImageView {
        this.showOverflowCount = showOverflowCount
        return this
    }

    fun setImages(images: List<*>): MultiImageView {
        this.images = images
        removeAllViews()
        // Cells are capped at maxRows * columnCount: with 3 columns and 3 rows, 11 images create 9
        // cells in 3 rows, and 7 images create 7 cells in 3 rows.
        val showImageCount = min(images.size, maxRows * this.columnCount)
        rowCount =
            if (showImageCount % this.columnCount == 0) showImageCount / this.columnCount else showImageCount / this.columnCount + 1
        repeat(showImageCount) {
            val itemView = ImageView(context)
            itemView.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.width = 0
            // Cells start at zero size and get their real size from the measure calls in onLayout.
            params.height = 0 * aspectRatio.toInt()
            addView(itemView, params)
        }
        setWillNotDraw(false)
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Until columnCount is set, the default RelativeLayout measure is used.
        if (this.columnCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        // For a width of 360, 3 columns and spacing 12, each cell is (360 - 24) / 3 = 112.
        val measureItemWidth = (measureWidth - horizontalSpacing * (this.columnCount - 1)) / this.columnCount
        itemSize = if (sizeMode == sizeModeAuto) measureItemWidth else min(measureItemWidth, itemSize)
        // Three rows of 112 with spacing 30 give the vertical padding + 60 + 336.
        val maxRowHeight =
            paddingTop + paddingBottom + verticalSpacing * maxOf(rowCount - 1, 0) + itemSize * aspectRatio * rowCount
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxRowHeight.toInt())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (images.isEmpty()) return
        // After setImages, rowCount never exceeds maxRows, but a later setMaxRows without
        // setImages can make maxRows the smaller value.
        val layoutRows = if (maxRows > rowCount) rowCount else maxRows
        val width = r - l
        val itemWidth = (width - horizontalSpacing * (this.columnCount - 1)) / this.columnCount
        if (sizeMode == sizeModeAuto) {
            itemSize = itemWidth   // 自动模式，根据控件宽度均分
        } else {
            itemSize = min(itemWidth, itemSize)  // 手动模式，设置尺寸不能超过控件宽度均分
        }
        var itemViewT = 0
        for (rowIndex in 0 until layoutRows) {
            for (columnIndex in 0 until this.columnCount) {
                // The last row may be partial, and the first missing child ends the whole pass;
                // with 7 cells in 3 columns it stops at index 7.
                val itemView = getChildAt(this.columnCount * rowIndex + columnIndex) ?: return
                // Column c starts at c * (itemSize + horizontalSpacing) from the left edge,
                // without padding.
                val itemViewL = columnIndex * itemSize + horizontalSpacing * columnIndex
                val itemViewR = itemViewL + itemSize
                val itemViewB = (itemViewT + itemSize * aspectRatio).toInt()

                if (itemSize != itemView.measuredWidth) {
                    itemView.measure(
                        MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((itemSize * aspectRatio).toInt(), MeasureSpec.EXACTLY)
                    )
                }
                itemView.layout(itemViewL, itemViewT, itemViewR, itemViewB)
            }
            // Moves the top edge down by one cell height plus the row spacing.
            itemViewT += (itemSize * aspectRatio + verticalSpacing).toInt()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        val lastChildView: View? = getChildAt(childCount - 1)
        // The overlay appears only when more images were given than cells were created, and it
        // covers the last cell; 11 images in 9 cells show "+2".
        if (lastChildView != null && images.size > childCount && showOverflowCount) {
            paint.color = Color.parseColor("#4d000000")
            canvas?.drawRect(
                lastChildView.left.toFloat(),
                lastChildView.top.toFloat(),
                lastChildView.right.toFloat(),
                lastChildView.bottom.toFloat(),
                paint
            )
            paint.color = Color.WHITE
            paint.textSize = ContentUtils.dpToPx(26f).toFloat()
            val overSizeText = "+" + (images.size - childCount)
            paint.getTextBounds(overSizeText, 0, overSizeText.length, textBounds)
            val textWidth = textBounds.width()
            val textHeight = textBounds.height()
            // The text is centred across the cell by its bounds width, and its baseline sits half
            // the text height below the cell centre, so the glyphs look vertically centred.
            canvas?.drawText(
                overSizeText,
                lastChildView.x + (lastChildView.width - textWidth) / 2f,
                lastChildView.y + (lastChildView.height + textHeight) / 2f,
                paint
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun bindImages(iBindImage: ImageLoader) {
        // setImages creates at most images.size children, so images[it] is in range as long as
        // setImages ran last.
        repeat(childCount) {
            val itemView = getChildAt(it);
            if (itemView is ImageView) {
                iBindImage.load(itemView, images[it])
            }
        }
    }

}
