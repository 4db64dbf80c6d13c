/*
 * Lays out up to 16 ImageView children, either as one image sized by its aspect or as a grid of
 * equal square cells. Callers set the single-image shape with setImageWidthHeightMore and then
 * call setImageCount. That call picks rowCount and columnCount for the current type, adds or
 * removes children, attaches click handlers and asks the listener to bind each image. Measuring
 * then sizes the children and this view and stores the cell size in imageSize, which onLayout uses
 * with rowCount, columnCount and spacing to place the children in row-major order.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import kotlin.math.ceil

/**
 * 简单的网格图片
 *
 */
class SimpleGridImageView : ViewGroup {

    // 行数
    private var rowCount = 1
    // 列数
    private var columnCount = 1
    // 图片之间的间距
    private var spacing = MainApplication.getAppInstance().resources.getDimension(R.dimen.space_small_4).toInt()
    // 图片类型
    var type = TYPE_IMAGE_WRAP
    // 单图样式
    private var layoutType = TYPE_IMAGE_MORE_WIDTH
    // 网格图片事件监听
    var onSimpleGridImageListener: OnSimpleGridImageListener? = null
    // 图片大小
    private var imageSize: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Children are measured before this view's own size is set. The cell size stored in imageSize
     * during the second step is what layout reads, so measuring must run before onLayout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureGridChildren(widthMeasureSpec, heightMeasureSpec)
        // 计算测量尺寸
        computeMeasuredSize(widthMeasureSpec, heightMeasureSpec)
    }

    private fun measureGridChildren(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        var itemWidth = 0
        var itemHeight = 0

        // Padding is removed so the cells fit inside it. computeMeasuredSize makes the same
        // subtraction, so the children get the width it uses.
        width -= (paddingLeft + paddingRight)

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The case is chosen by the total child count, not by the child's index, so every
            // child gets the same spec.
            when (childCount) {
                1 -> {
                    when (this.layoutType) {
                        // 测量图片宽高
                        TYPE_IMAGE_MORE_WIDTH -> {
                            // A single image is 65% of the inner width: 1000 px gives 650 wide,
                            // then 487 tall for a wide image (x 0.75) or 871 tall for a tall one
                            // (x 1.34).
                            itemWidth = (width * 0.65).toInt()
                            itemHeight = (itemWidth * 0.75).toInt()
                        }
                        TYPE_IMAGE_MORE_HEIGHT -> {
                            itemWidth = (width * 0.65).toInt()
                            itemHeight = (itemWidth * 1.34).toInt()
                        }
                    }

                    child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, ExactlyMode),
                            View.MeasureSpec.makeMeasureSpec(itemHeight, ExactlyMode))
                }
                2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15 -> {
                    // Cells are square, and the divisor is ONE_LINE_COUNT (4) whatever columnCount
                    // is. 1000 px with 8 px spacing and 4 columns gives (1000 - 24) / 4 = 244 px;
                    // with 3 columns, the nine-image case, it gives (1000 - 16) / 4 = 246 px.
                    val childSize = (width - (columnCount - 1) * spacing) / ONE_LINE_COUNT
                    child.measure(View.MeasureSpec.makeMeasureSpec(childSize, ExactlyMode),
                            View.MeasureSpec.makeMeasureSpec(childSize, ExactlyMode))
                }
                9, 16 -> {
                    val childSize = (width - (columnCount - 1) * spacing) / ONE_LINE_COUNT
                    child.measure(View.MeasureSpec.makeMeasureSpec(childSize, ExactlyMode),
                            View.MeasureSpec.makeMeasureSpec(childSize, ExactlyMode))
                }
                else -> {
                }
            }
        }
    }

    private fun computeMeasuredSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // The spec size is taken whatever its mode. With no children or more than 16, the view
        // keeps the parent's height and imageSize keeps its previous value.
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        var itemWidth = 0

        val gridWidth = width - paddingLeft - paddingRight

        if (childCount in 1..16) {
            when (childCount) {
                1 ->
                    when (this.type) {
                        // A wide single image uses the grid formula. With the four columns
                        // computeGridWide sets, it becomes one square cell, and the height
                        // includes vertical padding.
                        TYPE_IMAGE_WIDE -> {
                            itemWidth = (gridWidth - spacing * (columnCount - 1)) / ONE_LINE_COUNT
                            height = itemWidth * rowCount + spacing * (rowCount - 1) + paddingTop + paddingBottom
                        }
                        else ->
                            when (this.layoutType) {
                                // Unlike the grid branches, the wrap single-image height does not
                                // add padding.
                                TYPE_IMAGE_MORE_WIDTH -> {
                                    itemWidth = (gridWidth * 0.65).toInt()
                                    height = (itemWidth * 0.75).toInt()
                                }
                                TYPE_IMAGE_MORE_HEIGHT -> {
                                    itemWidth = (gridWidth * 0.65).toInt()
                                    height = (itemWidth * 1.34).toInt()
                                }
                            }
                    }
                2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15 -> {
                    itemWidth = (gridWidth - spacing * (columnCount - 1)) / ONE_LINE_COUNT
                    // Height is the rows of cells plus the gaps between them plus vertical
                    // padding. For example, 6 images in 4 columns make 2 rows, so 244 * 2 + 8 =
                    // 496 px plus padding.
                    height = itemWidth * rowCount + spacing * (rowCount - 1) + paddingTop + paddingBottom
                }
                9, 16 -> {
                    itemWidth = (gridWidth - spacing * (columnCount - 1)) / ONE_LINE_COUNT
                    height = itemWidth * rowCount + spacing * (rowCount - 1) + paddingTop + paddingBottom
                }
                else -> {
                }
            }

            // Shared with layoutSingleChild and layoutGridChildren, which size each child from it
            // rather than from the child's measured size.
            imageSize = itemWidth
        }
        setMeasuredDimension(width, height)
    }

    /**
     * 测量网格布局
     */
    private fun applyGridLayout(count: Int) {
        // Any type other than TYPE_IMAGE_WIDE uses the wrap rules.
        when (type) {
            TYPE_IMAGE_WRAP -> {
                computeGridForCount(count)
            }
            TYPE_IMAGE_WIDE -> {
                computeGridWide(count)
            }
            else -> {
                computeGridForCount(count)
            }
        }
    }

    private fun computeGridForCount(count: Int) {
        when (count) {
            1 -> {
                rowCount = 1
                columnCount = 1
            }
            // The 9 case is matched before the 2..16 range, so nine images get a 3 x 3 grid
            // instead of 4 columns.
            SIMPLE_TYPE_IMAGE_SIZE_COUNT -> {
                rowCount = 3
                columnCount = 3
            }
            in 2..STANDARD_TYPE_IMAGE_SIZE_COUNT -> {
                // Rows round up: 10 images give ceil(10 / 4) = 3 rows. A count outside 1..16
                // matches no branch and leaves rowCount and columnCount as they were.
                rowCount = ceil(count * 1.0 / ONE_LINE_COUNT).toInt()
                columnCount = 4
            }
        }
    }

    private fun computeGridWide(count: Int) {
        // In wide mode every count, including 1 and 9, uses 4 columns. A count of 16 gets the same
        // 4 x 4 that the formula would give.
        when (count) {
            in 1 until STANDARD_TYPE_IMAGE_SIZE_COUNT -> {
                // 4 列
                columnCount = 4
                // 最多四行
                rowCount = ceil(count * 1.0 / ONE_LINE_COUNT).toInt()
            }
            STANDARD_TYPE_IMAGE_SIZE_COUNT -> {
                // 4 列
                columnCount = 4
                // 四行
                rowCount = 4
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutGrid()
    }

    /**
     * 布局网格图片
     */
    private fun layoutGrid() {
        // With 0 or more than 16 children, no child is positioned.
        when (childCount) {
            1 -> {
                layoutSingleChild()
            }
            in 2..8, in 10..15 -> {
                layoutGridChildren(childCount)
            }
            9, 16 -> {
                layoutGridChildren(childCount)
            }
            else -> {
            }
        }
    }

    private fun layoutSingleChild() {
        if (childCount != 1) {
            return
        }

        val childView = getChildAt(0)
        if (childView is ImageView) {
            // The only child sits at row 0, column 0, so its offsets are just the left and top
            // padding. A non-ImageView child is not laid out.
            val row = 0 / columnCount
            val column = 0 % columnCount
            val leftOffset = paddingLeft + (imageSize + spacing) * column
            val topOffset = paddingTop + (imageSize + spacing) * row

            val right = leftOffset + imageSize

            var bottom = 0.0

            when (this.type) {
                TYPE_IMAGE_WIDE -> {
                    // Wide mode gives a square imageSize cell. Otherwise the bottom uses the same
                    // 0.75 or 1.34 ratios as measuring, applied to the stored 65% width.
                    bottom = (topOffset + imageSize) * 1.0
                }
                else -> {
                    when (this.layoutType) {
                        TYPE_IMAGE_MORE_WIDTH ->
                            bottom = topOffset + imageSize * 0.75
                        TYPE_IMAGE_MORE_HEIGHT ->
                            bottom = topOffset + imageSize * 1.34
                    }
                }
            }

            childView.layout(leftOffset, topOffset, right, bottom.toInt())
        }
    }

    private fun layoutGridChildren(childCount: Int) {
        if (childCount <= 0) {
            return
        }
        var index = 0
        while (index < childCount) {
            val child = getChildAt(index)
            if (child is ImageView) {
                // Row-major placement: index 5 with 4 columns is row 1, column 1, so its left edge
                // is paddingLeft + imageSize + spacing.
                val row = index / columnCount
                val column = index % columnCount
                val leftOffset = paddingLeft + (imageSize + spacing) * column
                val topOffset = paddingTop + (imageSize + spacing) * row
                child.layout(leftOffset, topOffset, leftOffset + imageSize, topOffset + imageSize)
            }
            index++
        }
    }

    /**
     * 设置显示网格图片的数量
     */
    fun setImageCount(count: Int) {
        // A zero or negative count only hides the view; existing children stay.
        if (count > 0) {
            // 显示
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            // Counts above 16 are clipped, so 20 shows 16 images. Rows and columns are computed
            // before children change, and children are adjusted before binding so new ones also
            // get handlers.
            val safeCount = Math.min(count, STANDARD_TYPE_IMAGE_SIZE_COUNT)
            applyGridLayout(safeCount)
            adjustChildCount(safeCount)
            bindClickListeners()
            // 请求重新布局
            requestLayout()
        } else {
            //隐藏
            visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        for (i in 0 until childCount) {
            // Every child must be an ImageView; the cast throws on any other view. The listener is
            // read when a click happens, and onBindImageView runs again for every child on each
            // setImageCount.
            val imageView = getChildAt(i) as ImageView
            val position = i
            imageView.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                onSimpleGridImageListener?.onImageClick(position, imageView)
            }

            onSimpleGridImageListener?.onBindImageView(i, imageView)
        }
    }

    private fun adjustChildCount(requiredCount: Int) {
        if (requiredCount <= 0) {
            return
        }
        val currentCount = childCount

        if (currentCount > requiredCount) {
            // Surplus children are removed from the end, so the first requiredCount views are
            // reused.
            removeViews(requiredCount, currentCount - requiredCount)
        } else if (currentCount < requiredCount) {
            val addCount = requiredCount - currentCount
            for(index in 0 until addCount) {
                // 初始化图片
                val child = onSimpleGridImageListener?.createImageView(this.context)?:ImageView(context)
                // Applied to every new child, including one built by the listener's
                // createImageView.
                child.scaleType = ImageView.ScaleType.CENTER_CROP
                addView(child)
            }
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
    }

    private fun setMoreWidthLayout() {
        layoutType = TYPE_IMAGE_MORE_WIDTH
    }

    private fun setMoreHeightLayout() {
        layoutType = TYPE_IMAGE_MORE_HEIGHT
    }

    fun setImageWidthHeightMore(width: Int, height: Int) {
        // A square image counts as wide. The change takes effect at the next measure, since this
        // requests no layout itself.
        if (width >= height) {
            setMoreWidthLayout()
        } else {
            setMoreHeightLayout()
        }
    }

    fun setSingleImageBreviaryType() {
        // setImageCount recomputes columnCount, so a value set here before that call is
        // overwritten. Measure and layout see whichever of the two ran last.
        columnCount = ONE_LINE_COUNT
    }

    /**
     * 事件监听
     */
    interface OnSimpleGridImageListener {
        /**
         * 动态显示图片内容事件
         */
        fun createImageView(context: Context): ImageView
        /**
         * 绑定图片内容事件
         */
        fun onBindImageView(position: Int, child: ImageView)
        /**
         * 图片点击
         */
        fun onImageClick(position: Int, child: ImageView)
    }

    companion object {
        // 图片最大数量
        const val STANDARD_TYPE_IMAGE_SIZE_COUNT = 16
        /**
         * ONE_LINE_COUNT below is 9 / 2 in integer division, which is 4 columns per row.
         */
        const val SIMPLE_TYPE_IMAGE_SIZE_COUNT = 9
        // 标准模式最多每行显示图片数量
        const val ONE_LINE_COUNT = SIMPLE_TYPE_IMAGE_SIZE_COUNT / 2

        /**
         * Values for type. Any value other than TYPE_IMAGE_WIDE behaves like TYPE_IMAGE_WRAP.
         */
        const val TYPE_IMAGE_WRAP = 1000
        const val TYPE_IMAGE_WIDE = 1001


        /**
         * Values for layoutType, set through setImageWidthHeightMore. They change only the
         * single-image shape.
         */
        const val TYPE_IMAGE_MORE_WIDTH = "TYPE_IMAGE_MORE_WIDTH"
        const val TYPE_IMAGE_MORE_HEIGHT = "TYPE_IMAGE_MORE_HEIGHT"

        const val ExactlyMode = View.MeasureSpec.EXACTLY
    }

}
