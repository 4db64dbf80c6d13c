/*
 * Draws a three-dot indicator for a SmartRefreshLayout header or footer, in one of two modes
 * chosen by the current refresh state. In the states listed by the subclass's states property,
 * three dots pulse in size and opacity, driven by three looping ValueAnimators that are created
 * once on first use. In any other state except None, a posted Runnable redraws every 16 ms and
 * spreads the outer dots by the last drag percent from onMoving. onStateChanged switches between
 * these modes and stores the state that onDraw reads, while None stops both and draws nothing.
 * Colors come from the skin resources at construction and again in applySkin.
 */
package com.common.module.view.refresh

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.scwang.smartrefresh.layout.R
import com.scwang.smartrefresh.layout.api.RefreshInternal
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import skin.support.widget.SkinCompatSupportable
import kotlin.math.max
import kotlin.math.min

//下拉刷新与上拉加载的圆点动画
abstract class BaseDecorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs), RefreshInternal, SkinCompatSupportable {
    /**
     * One animator per dot, filled lazily in onStateChanged; each one writes its current value
     * into the matching slot of scales.
     */
    private val animators = arrayOfNulls<Animator>(3)
    /**
     * Per-dot scale, 0.3 to 1 once animating; it starts at 0, so a pulsing dot has zero radius
     * until its animator's first update after its start delay.
     */
    private val scales = FloatArray(3)
    /**
     * Color resource id, resolved through SkinResources so the dots follow the active skin.
     */
    protected val mPaintColor = R.color.com_normal_placeholder_color

    //画笔
    protected val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Separate paint whose alpha applyAlpha rewrites for each pulsing dot, so changing it leaves
     * paint, used for the drag-mode dots, untouched.
     */
    private val fadePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Created lazily in onStateChanged and then reused, so removeCallbacks always matches the same
     * instance that was posted.
     */
    private var refreshRunnable: Runnable? = null
    protected var currentRefreshState = RefreshState.None
    private var animatorsCreated = false
    /**
     * Latest drag percent from onMoving; only drag-mode drawing reads it.
     */
    private var percent = 0f
    /**
     * Read once at construction from the subclass getter; every later state check uses this list.
     */
    private val refreshStates = states
    /**
     * All four sizes are dp converted to pixels in init; dotOffset also serves as the drag-mode
     * dot radius.
     */
    private var dotOffset: Int
    private var dotRadius: Int
    private var dotSpacing: Int
    /**
     * Default size: it caps AT_MOST specs and replaces UNSPECIFIED ones, for width and height
     * alike.
     */
    private var maxHeight: Int

    abstract val states: List<RefreshState>

    init {
        val paintColor2 = SkinResources.getInstance().getColor2(mPaintColor)
        paint.color = paintColor2
        paint.style = Paint.Style.FILL
        fadePaint.color = paintColor2
        fadePaint.style = Paint.Style.FILL
        dotOffset = DensityUtils.dp2px(context, 4f)
        dotRadius = DensityUtils.dp2px(context, 5f)
        dotSpacing = DensityUtils.dp2px(context, 6f)
        maxHeight = DensityUtils.dp2px(context, 58f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureDimension(widthMeasureSpec),
            measureDimension(heightMeasureSpec)
        )
    }

    /**
     * Example with maxHeight 58 dp: AT_MOST 200 dp gives 58 dp, AT_MOST 40 dp gives 40 dp, and
     * EXACTLY keeps the given size.
     */
    private fun measureDimension(measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        var measuredDimension = MeasureSpec.getSize(measureSpec)
        when (mode) {
            MeasureSpec.AT_MOST -> {
                measuredDimension = min(maxHeight, measuredDimension)
            }

            MeasureSpec.EXACTLY -> {
            }

            MeasureSpec.UNSPECIFIED -> {
                measuredDimension = maxHeight
            }
        }
        return measuredDimension
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the 16 ms redraw loop and the animators so nothing keeps posting work to a
        // detached view.
        cancelAnimations()
    }

    private fun isAnimatorStarted(): Boolean {
        // The three animators are only ever started together, so the first one stands for all of
        // them.
        return animators.isNotEmpty() && animators[0]?.isStarted == true
    }

    /**
     * Cancelled animators are kept, so a later listed state restarts them without rebuilding.
     */
    private fun cancelAnimations() {
        if (refreshRunnable != null) removeCallbacks(refreshRunnable)
        if (isAnimatorStarted()) {
            for (animator in animators) {
                animator?.cancel()
            }
        }
    }

    /**
     * Hook run from onDraw on every drag-mode frame in which the outer dots are spread apart; the
     * default does nothing.
     */
    protected open fun onIdleTick() {}

    /**
     * 获取 真实视图
     *
     * @return 返回真实视图（必须返回，不能为null）
     */
    override fun getView(): View {
        return this //真实的视图就是自己，不要返回null
    }

    /**
     * 获取变换方式
     *
     * @return 变换方式（移动、拉伸、固定、全屏）用于对不同的滚动效果做不同的处理
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate //指定为平移
    }

    /**
     * 布局初始化
     *
     * @param kernel 刷新内核
     * @param height 指示器高度
     * @param maxDragHeight 最大拖动高度
     */
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    /**
     * 手指拖动下拉（会连续多次调用）
     *
     * @param isDragging 是否处于拖动状态，true拖动时调用，false直接使用缓慢动画回弹到最终状态时调用
     * @param percent    下拉百分比，调用时刻已经下拉的百分比（值越来越小，最小值0）
     * @param offset     下拉偏移量 offset（值越来越小，最小值0）
     * @param height     下拉高度 （=Header显示的高度，值越来越小，最小值0）
     * @param maxDragHeight 最大拖动高度（= height + headerInsetStart）
     */
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Only stored here; redraws come from the 16 ms runnable posted in onStateChanged.
        this.percent = percent
    }

    /**
     * 释放后开始动画（启动微小缓慢动画到指定状态 [RefreshKernel.animSpinner]）
     *
     * 在服务刷新回调(OnRefreshListener)之前， 如果本地动画与整体上移的速度不匹配，可以在这个方法中奖上移的动画加入执行队列
     * @param refreshLayout 刷新布局
     * @param height        指示器高度
     * @param maxDragHeight 最大拖动高度
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    /**
     * 手指松开，（开始动画）后开始刷新时触发
     *
     * @param height        下拉高度 （=Header显示的高度，值越来越小，最小值0）
     * @param maxDragHeight 最大拖动高度（= height + headerInsetStart）
     */
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    /**
     * 刷新结束，关闭刷新
     *
     * @param refreshLayout 刷新布局
     * @param success       数据是否成功刷新
     * @return 完成刷新延迟的毫秒数，返回 Integer.MAX_VALUE 将取消本次完成事件，继续保持刷新状态（用于自定义应用场景）
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 500 //延迟500毫秒之后再弹回
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    /**
     * 支持水平方向拖动
     *
     * @return true 支持水平拖动 false 不支持水平拖动
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false //是否支持水平拖动
    }

    /**
     * 设置主题颜色
     *
     * @param colors 对应Xml中配置的 srlPrimaryColor srlAccentColor
     */
    override fun setPrimaryColors(vararg colors: Int) {}

    /**
     * Re-resolves the color after a skin switch; there is no invalidate here, so the next draw
     * picks it up.
     */
    override fun applySkin() {
        val paintColor2 = SkinResources.getInstance().getColor2(mPaintColor)
        paint.color = paintColor2
        fadePaint.color = paintColor2
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = measuredWidth * 1f / 2
        val centerY = measuredHeight * 1f / 2
        //空闲状态不绘制
        if (currentRefreshState == RefreshState.None) {
            return
        }
        // Pulsing mode: the outer dots sit 2*dotOffset+dotSpacing (14 dp) left and right of
        // center, with radius 5 dp times each scale, so a scale of 0.3 gives 1.5 dp.
        if (refreshStates.contains(currentRefreshState)) {
            canvas.drawCircle(centerX - dotOffset * 2 - dotSpacing, centerY, dotRadius * scales[0], applyAlpha(scales[0]))
            canvas.drawCircle(centerX, centerY, dotRadius * scales[1], applyAlpha(scales[1]))
            canvas.drawCircle(centerX + dotOffset * 2 + dotSpacing, centerY, dotRadius * scales[2], applyAlpha(scales[2]))
        } else {
            //根据拉动距离的所占百分比计算距离
            val bitDrag = max(0f, min(1f, percent - 0.55f))
            // Spreading starts only past 55% drag: a percent of 1.0 gives bitDrag 0.45 and p =
            // 0.45 * 14 dp = 6.3 dp, and at or below 0.55 all three dots overlap at the center.
            val p = bitDrag * (2 * dotOffset + dotSpacing)

            //最中间的圆点
            canvas.drawCircle(
                centerX,
                centerY,
                dotOffset * 1f,
                paint
            )
            //最左边的圆点
            canvas.drawCircle(
                (centerX - p),
                centerY,
                dotOffset * 1f,
                paint
            )
            //最右边的圆点
            canvas.drawCircle(
                (centerX + p),
                centerY,
                dotOffset * 1f,
                paint
            )

            //圆点已经展开的话
            if (p > 0) {
                // Runs on each redraw while the dots are spread.
                onIdleTick()
            }
        }
    }

    //设置动画的渐变效果
    private fun applyAlpha(scale: Float): Paint {
        // Maps scale 0.3..1 linearly to alpha 153..255 (0.3 gives 255*0.6); outside that range the
        // previous alpha stays, as with the initial scale of 0.
        if (scale >= 0.3f && scale <= 1f) {
            val alpha = (255 * (0.42857143f + scale * 0.57142857f)).toInt()
            fadePaint.alpha = alpha
        }
        return fadePaint
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        if (refreshRunnable == null) {
            // Redraw loop for drag states: it reposts itself every 16 ms until the stored state
            // becomes None.
            refreshRunnable = object : Runnable {
                override fun run() {
                    if (currentRefreshState != RefreshState.None) {
                        invalidate()
                        postDelayed(this, 16) //这个方法不用removeCallbacks，外部在释放的时候需要调用cancelAnimations方法
                    }
                }
            }
        }
        // Three outcomes: None stops everything, a listed state runs the pulse animators, and any
        // other state runs the redraw loop.
        if (newState == RefreshState.None) {
            cancelAnimations()
        } else if (refreshStates.contains(newState)) {
            // The redraw loop stops here because the animators' update listeners trigger redraws
            // instead.
            removeCallbacks(refreshRunnable!!)
            if (!animatorsCreated) {
                animatorsCreated = true
                // Staggered starts make the dots pulse in sequence, 120 ms apart, each cycle
                // taking 750 ms to go from 1 down to 0.3 and back.
                val delays = intArrayOf(120, 240, 360)
                for (i in animators.indices) {
                    val valueAnimator = ValueAnimator.ofFloat(1f, 0.3f, 1f)
                    valueAnimator.duration = 750
                    valueAnimator.repeatCount = ValueAnimator.INFINITE
                    valueAnimator.startDelay = delays[i].toLong()
                    valueAnimator.addUpdateListener { animation: ValueAnimator ->
                        val animatorValue = animation.animatedValue as Float
                        scales[i] = animatorValue
                        postInvalidate()
                    }
                    animators[i] = valueAnimator
                }
            }
            // Started only if not already running, so moving between listed states does not
            // restart the cycle.
            if (!isAnimatorStarted()) {
                for (animator in animators) {
                    animator?.start()
                }
            }
        } else {
            removeCallbacks(refreshRunnable!!)
            // post runs after this method returns, so the first run already sees the new state
            // assigned below.
            post(refreshRunnable)
        }
        // Stored last; both onDraw and the runnable read it.
        this.currentRefreshState = newState
    }

    companion object
}
