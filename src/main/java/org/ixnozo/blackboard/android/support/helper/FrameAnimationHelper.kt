package org.ixnozo.blackboard.android.support.helper

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper

/**
 * 帧动画辅助类，用于播放帧动画。
 *
 * 支持自定义帧图片列表，并在目标 View 上显示帧动画效果。
 * 关键 API: [setFrames]、[attachTo]、[detachFrom]、[stop]。
 */
class FrameAnimationHelper {
    /**
     * One shared AnimationDrawable is used for every attached view. Only one view at a time gets
     * the animation and the tag.
     */
    private var animation: AnimationDrawable = AnimationDrawable()
    private var frameDuration: Int = 300

    private var normalDrawable: Drawable? = null
    private var frames: List<Drawable>? = null
    /**
     * A weak reference, so a detached view can still be collected while this helper lives.
     */
    private var targetView: WeakReference<View>? = null

    /**
     * 设置帧动画。
     *
     * @param normalDrawable 静止状态的图片。
     * @param frames 帧图片列表。
     */
    fun setFrames(normalDrawable: Drawable, frames: List<Drawable>) {
        this.normalDrawable = normalDrawable
        this.frames = frames
        // Each call replaces the frames added before, so only the latest list is played.
        this.animation = AnimationDrawable()
        for (frame in frames) {
            // Every frame lasts 300 ms.
            val duration = frameDuration
            this.animation.addFrame(frame, duration)
        }
        // Loops until stop() is called.
        this.animation.setOneShot(false)
    }

    private fun releaseOtherView(view: View?) {
        val otherView = targetView?.get()
        // The same view is left running, so attaching it again does not restart it through a stop.
        if (otherView != null && otherView != view) {
            VoiceAnimHelper.stopAnimation(otherView)
        }
    }

    /**
     * 播放帧动画。
     *
     * @param view 目标 ImageView。
     */
    fun attachTo(view: ImageView) {
        releaseOtherView(view)
        targetView = WeakReference(view)
        view.setImageDrawable(this.animation)
        // The tag carries the animation, presumably for VoiceAnimHelper to find it.
        view.setTag(this.animation)
        VoiceAnimHelper.startAnimation(view)
    }

    fun detachFrom(view: ImageView) {
        // stopAnimation puts back the voice icon that the rows show at rest.
        VoiceAnimHelper.stopAnimation(view)
    }

    fun stop() {
        this.animation.stop()
        if (targetView != null) {
            // Shows the rest image on the view, then clears the reference.
            normalDrawable?.let { (targetView!!.get() as? ImageView)?.setImageDrawable(it) }
            targetView!!.clear()
        }
    }
}
