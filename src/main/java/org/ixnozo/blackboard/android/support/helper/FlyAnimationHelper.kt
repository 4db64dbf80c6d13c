/*
 * Plays an overlay animation over an Activity. A 120dp image showing a LoadingDrawable is placed
 * centred over an anchor view. The drawable first animates in place, then the image travels along
 * a straight line while shrinking toward the anchor's width and fading. ActivityOverlay.show
 * receives a points array shared with the FloatAnimator callback, and each progress tick reads the
 * line's ends from it. When the animator ends, the caller's listener is told first and then the
 * overlay is dismissed.
 */
package org.ixnozo.blackboard.android.support.helper

import android.app.Activity
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import org.ixnozo.blackboard.android.ui.widget.popup.ActivityOverlay
import org.ixnozo.blackboard.android.ui.widget.popup.FloatAnimator
import org.ixnozo.blackboard.android.ui.widget.popup.OverlayParams
import org.ixnozo.blackboard.android.ui.widget.progress.LoadingDrawable
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 飞入动画辅助类，为activity提供悬浮窗飞入动画
 */
class FlyAnimationHelper(activity: Activity) {
    /**
     * There is one overlay per helper: every playFly call shows content on it, and each run's end
     * callback dismisses it.
     */
    private val animator: ActivityOverlay = ActivityOverlay(activity)

    /**
     * The optional listener receives every progress, start and end event before this helper does
     * its own handling.
     */
    fun playFly(view: View, animationListener: FloatAnimator.AnimationListener?) {
        val dp120 = ContentUtils.dpToPx(view.context, 120f)
        // Measures itself as a fixed dp120 square whatever specs it is given, so the positioning
        // below can centre it using measuredWidth and measuredHeight.
        val imageView = object : AppCompatImageView(view.context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                setMeasuredDimension(dp120, dp120)
            }
        }
        val loadingDrawable = LoadingDrawable()
        loadingDrawable.setBounds(0, 0, dp120, dp120)
        imageView.setImageDrawable(loadingDrawable.mutate())
        val overlayParams = OverlayParams()
        overlayParams.setAnchorView(view)
        overlayParams.setContentView(imageView)
        overlayParams.setCentered(true)
        // 起点与终点坐标，由 show() 填充
        val points = intArrayOf(0, 0, 0, 0)
        overlayParams.setCallback(FloatAnimator(1000L, object : FloatAnimator.AnimationListener {
            // Progress at which the in-place drawable stages stop and the move stage begins.
            private val animatorEnd: Float = 0.4f
            // Reused buffer for the x and y that getPosTan writes on every move tick.
            private val ppos: FloatArray = FloatArray(2)
            override fun onProgress(progress: Float) {
                animationListener?.onProgress(progress)
                // First fifth of the run: stageProgress goes from 0 to 1. At progress 0.1 it is
                // 0.5, which gives angle -15, scale 0.5, line progress 0.75 and tick alpha 0.5.
                if (progress < 0.2f) {
                    val stageProgress = (progress * 1.0f) / 0.2f
                    loadingDrawable.setAngle(((-1) * (30f * stageProgress).toInt()).toInt())
                    loadingDrawable.setScale(stageProgress)
                    loadingDrawable.setLineProgress(1.0f - (stageProgress * 0.5f))
                    loadingDrawable.setTickAlpha(stageProgress)
                } else if (progress < 0.4f) {
                    // Maps 0.2..0.4 to 0..1, so at progress 0.3 stageProgress is 0.5. The angle
                    // swings back to -15 and line progress rises to 0.75, while scale and tick
                    // alpha keep their first-stage values.
                    val stageProgress = ((progress * 5) - 1).toFloat()
                    loadingDrawable.setAngle(((-30f) * (1.0f - stageProgress)).toInt())
                    loadingDrawable.setLineProgress(0.5f + (stageProgress * 0.5f))
                    return
                } else if (progress >= this.animatorEnd) {
                    // Rescales 0.4..1.0 to 0..1; progress 0.7 gives (0.7 - 0.4) / 0.6 = 0.5.
                    val moveProgress = 1.0f / (1.0f - this.animatorEnd) * (progress - this.animatorEnd)
                    // Hides the image once progress reaches 0.7.
                    if (progress >= (1.0f + this.animatorEnd) * 1.0f / 2) {
                        imageView.setVisibility(View.INVISIBLE)
                    }
                    // Builds a new two-point path on each tick. getPosTan at length times
                    // moveProgress gives the point that far along the line, and subtracting half
                    // the measured size puts the image's centre on it.
                    val path = Path()
                    path.moveTo(points[0].toFloat(), points[1].toFloat())
                    path.lineTo(points[2].toFloat(), points[3].toFloat())
                    val pathMeasure = PathMeasure(path, false)
                    pathMeasure.getPosTan(pathMeasure.length * moveProgress, this.ppos, null)
                    imageView.setX(this.ppos[0] - (imageView.getMeasuredWidth() / 2))
                    imageView.setY(this.ppos[1] - (imageView.getMeasuredHeight() / 2))
                    // Scale runs from 1 at the start of the move to anchorWidth / imageWidth at
                    // the end. For a 60px anchor and a 120px image, it is 0.75 at moveProgress
                    // 0.5, while alpha falls from 1 to 0.5.
                    val measuredWidth = ((view.measuredWidth * 1.0f) / imageView.measuredWidth - 1.0f) * moveProgress + 1.0f
                    imageView.setScaleX(measuredWidth)
                    imageView.setScaleY(measuredWidth)
                    imageView.setAlpha(1.0f - (0.5f * moveProgress))
                }
            }

            override fun onStart() {
                animationListener?.onStart()
            }

            // The caller's onEnd runs before the overlay is dismissed.
            override fun onEnd() {
                animationListener?.onEnd()
                animator.dismiss()
            }
        }))
        // Starts the overlay; the callback above reads points as start x, start y, end x, end y.
        this.animator.show(overlayParams, points)
    }
}
