/*
 * Shows up to maxCount circular avatars that overlap in a single row, each shifted right by
 * avatarOffset, with earlier avatars raised above later ones by elevation. setImages creates the
 * CircleImageView children once and then only shows or hides them by image count. onMeasure and
 * onLayout size and place the visible ones, and bindImages hands each shown child and its list
 * item to an ImageLoader, so setImages must come first. When the list fills every slot, the last
 * slot gets no image and is painted over with a circle holding three dots. An optional badge
 * drawable is drawn at the lower right of up to maxCount - 1 avatars.
 */
package org.ixnozo.blackboard.android.ui.widget.commom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import de.hdodenhof.circleimageview.CircleImageView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import skin.support.widget.SkinCompatRelativeLayout
import kotlin.math.max

class MultiAvatarVIew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SkinCompatRelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Number of avatar slots, read from avatarMaxCount with a default of 5; children are created
     * for all slots at once.
     */
    private var maxCount: Int
    /**
     * Overwritten in init by the avatarSize attribute, whose default is the same 26dp.
     */
    private var avatarSize = ContentUtils.dpToPx(26F)
    /**
     * Step between the left edges of neighbouring avatars; with the defaults, 26dp avatars at 24dp
     * steps overlap by 2dp.
     */
    private var avatarOffset = ContentUtils.dpToPx(24F)
    private var visibleCount = 0
    private val paint = android.graphics.Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Elements are never inspected here; they are only passed on to ImageLoader.load.
     */
    private var images: List<*> = mutableListOf<String>()
    private var borderWidth = ContentUtils.dpToPx(0.5F)
    /**
     * This one params instance is shared by every child that addAvatarViews adds.
     */
    val avatarLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    private var showAvatarSmallDrawable = false
    /**
     * Badge drawn at a shown avatar's lower-right corner when showAvatarSmallDrawable is true; a
     * null value draws nothing.
     */
    var avatarSmallDrawable: Drawable? = null
        set(value) {
            field = value
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiAvatarVIew)
        avatarSize =
            typedArray.getDimension(R.styleable.MultiAvatarVIew_avatarSize, DensityUtils.dpToPx(context, 26f).toFloat()).toInt()
        maxCount = typedArray.getInteger(R.styleable.MultiAvatarVIew_avatarMaxCount, 5)
        avatarOffset =
            typedArray.getDimension(R.styleable.MultiAvatarVIew_avatarOffset, DensityUtils.dpToPx(context, 24f).toFloat()).toInt()
        showAvatarSmallDrawable = typedArray.getBoolean(R.styleable.MultiAvatarVIew_showAvatarSmallDrawable, false)
        // Falls back to a bundled drawable when avatarSmallIcon is not set in XML.
        val avatarSmallDrawableId = typedArray.getResourceId(
            R.styleable.MultiAvatarVIew_avatarSmallIcon,
            R.drawable.icon_8px_circle_right_green
        )
        avatarSmallDrawable = SkinResources.getProvider().getDrawable(avatarSmallDrawableId)
        // The TypedArray must be recycled only after all the reads above.
        typedArray.recycle()
    }

    /**
     * Only stores the flag; it is read on the next foreground draw, since no invalidate is
     * requested here.
     */
    fun setShowAvatarSmallDrawable(showAvatarSmallDrawable: Boolean) {
        this.showAvatarSmallDrawable = showAvatarSmallDrawable
    }

    /**
     * Child i gets elevation maxCount - i, so with 5 slots the elevations run 5, 4, 3, 2, 1 and
     * the first avatar draws on top.
     */
    private fun addAvatarViews() {
        val layoutParams = avatarLayoutParams
        for (i in 0 until maxCount) {
            val imageView = CircleImageView(context)
            imageView.setBorderWidth(borderWidth)
            imageView.setBorderColor(SkinResources.getProvider().getColor(R.color.com_base_bg_color))
            layoutParams.width = avatarSize
            layoutParams.height = avatarSize
            ViewCompat.setElevation(imageView, (maxCount - i).toFloat())
            addView(imageView, layoutParams)
        }
    }


    /**
     * Children are created only on the first non-empty list. After that, visibleCount = min(size,
     * maxCount), so 7 images in 5 slots show 5, and 3 images show 3 and hide the last 2.
     */
    fun setImages(images: List<*>): MultiAvatarVIew {
        this.images = images
        // An empty list hides every child; onMeasure then falls back to the default measure and
        // onLayout places nothing.
        if (images.isEmpty()) {
            visibleCount = 0
            repeat(childCount) { index ->
                getChildAt(index).visibility = View.GONE
            }
            return this
        }else {
            if (childCount <= 0) {
                addAvatarViews()
            }
            visibleCount = if (images.size >= maxCount) maxCount else images.size
        }
        repeat(visibleCount) {
            val itemView = getChildAt(it);
            itemView.visibility = View.VISIBLE
        }
        for (i in visibleCount until maxCount) {
            getChildAt(i).visibility = View.GONE
        }
        // Without this, the layout skips its own draw pass, and onDrawForeground, which paints the
        // overflow marker and badges, would not run.
        setWillNotDraw(false)
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (images.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The width ignores the measure spec and the horizontal padding: one avatar plus one
        // offset per further avatar, so 3 visible avatars with the defaults give 26 + 24 * 2 =
        // 74dp.
        val maxRowWidth = (avatarSize + avatarOffset * (visibleCount - 1))
        val maxRowHeight = paddingTop + paddingBottom + avatarSize
        setMeasuredDimension(maxRowWidth, maxRowHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (images.isEmpty()) return
        var itemView: View
        repeat(visibleCount) {
            // Because repeat is inline, this return leaves onLayout entirely and stops placing any
            // later avatars.
            itemView = getChildAt(it) ?: return
            // Children are not measured in onMeasure, so each one is measured here to exactly
            // avatarSize whenever its size differs.
            if (avatarSize != itemView.measuredWidth) {
                itemView.measure(
                    MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY)
                )
            }
            // Avatar i starts at i * avatarOffset and at top 0, without padding; with the defaults
            // the third avatar spans 48dp to 74dp.
            val itemViewL = it * avatarOffset
            val itemViewT = 0
            val itemViewR = itemViewL + avatarSize
            val itemViewB = itemViewT + avatarSize
            itemView.layout(itemViewL, itemViewT, itemViewR, itemViewB)
        }
    }

    override fun onDrawForeground(canvas: Canvas) {
        // The marker appears only when images.size >= maxCount, so with exactly 5 images in 5
        // slots the fifth image is covered, and bindImages does not load it.
        if (visibleCount >= maxCount) {
            val lastImageView = getChildAt(visibleCount - 1)
            if (lastImageView != null) {
                paint.color = SkinResources.getProvider().getColor(R.color.com_base_bg_color)
                // (left + right) shr 1 is the centre, since shr binds looser than +. A disc in the
                // background colour inset by one border width is drawn first, then a disc in
                // btn_black_text_disable_color inset by two border widths.
                canvas.drawCircle(
                    (lastImageView.left + lastImageView.right shr 1).toFloat(),
                    (lastImageView.top + lastImageView.bottom shr 1).toFloat(),
                    ((avatarSize shr 1) - borderWidth).toFloat(), paint
                )
                paint.color = SkinResources.getProvider().getColor(R.color.btn_black_text_disable_color)
                canvas.drawCircle(
                    (lastImageView.left + lastImageView.right shr 1).toFloat(),
                    (lastImageView.top + lastImageView.bottom shr 1).toFloat(),
                    ((avatarSize shr 1) - borderWidth * 2).toFloat(),
                    paint
                )
                // Three dots of 1.5dp radius are drawn, one at the centre and one 5dp to each
                // side.
                paint.color = Color.parseColor("#9EA3AF")
                val cCenterRadius = ContentUtils.dpToPx(1.5f).toFloat()
                canvas.drawCircle(
                    (lastImageView.left + lastImageView.right shr 1).toFloat(),
                    (lastImageView.top + lastImageView.bottom shr 1).toFloat(),
                    cCenterRadius,
                    paint
                )
                canvas.drawCircle(
                    (lastImageView.left + lastImageView.right shr 1).toFloat() - ContentUtils.dpToPx(5f),
                    (lastImageView.top + lastImageView.bottom shr 1).toFloat(),
                    cCenterRadius,
                    paint
                )
                canvas.drawCircle(
                    (lastImageView.left + lastImageView.right shr 1).toFloat() + ContentUtils.dpToPx(5f),
                    (lastImageView.top + lastImageView.bottom shr 1).toFloat(),
                    cCenterRadius,
                    paint
                )
            }
        }
        // Badges are drawn in the foreground pass, after the children, so they sit above every
        // avatar.
        drawSmallAvatars(canvas)
    }

    /**
     * 绘制头像右下角图标
     */
    private fun drawSmallAvatars(canvas: Canvas) {
        if (showAvatarSmallDrawable) {
            // At most maxCount - 1 badges are drawn, so the last slot never gets one: with 5
            // slots, 5 visible avatars get 4 badges and 3 visible avatars get 3.
            val showCount = Math.min(visibleCount, maxCount - 1)
            for (index in 0 until showCount) {
                val itemView = getChildAt(index)
                if (itemView != null) {
                    val right = itemView.right
                    val bottom = itemView.bottom
                    avatarSmallDrawable?.let { drawable ->
                        val maxSize = max(drawable.intrinsicHeight, drawable.intrinsicWidth)
                        // The bounds are a square with the drawable's larger intrinsic side,
                        // anchored at the avatar's lower-right corner.
                        drawable.setBounds(right - maxSize, bottom - maxSize, right, bottom)
                        drawable.let { it.draw(canvas) }
                    }

                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun bindImages(iBindImage: ImageLoader) {
        if (images.isEmpty()) return
        // The last slot is skipped when it carries the overflow marker, so 7 images in 5 slots
        // load images 0 to 3.
        val showCount = if (visibleCount >= maxCount) maxCount - 1 else visibleCount
        for (i in 0 until showCount) {
            val itemView = getChildAt(i)
            if (itemView is ImageView) {
                iBindImage.load(itemView, images[i])
            }
        }
    }

}
