/*
 * Drives the overlay controls of the photo-taking screen, all found by ID under the activity
 * window's decor view when the object is built, so the activity's layout must be set before
 * construction. Taps on back, light and sample are passed on to the CorrectionListener. Torch
 * state lives in flashOn, which toggleLight and turnLightOff change and which also silences
 * updateDarkTips. The screen switches between a camera mode (resetToSample, showCameraControls)
 * and a sample-image mode (showCapturedPhoto) that adds a bobbing popup. showLoading and
 * hideLoading cover it during work, and release stops the loading animation and removes the popup.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.region.DensityUtils
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.CameraPreviewManager
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.model
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 批改视图（拍照界面）。
 */
class CorrectionView(
    private val activity: Activity,
    private val listener: CorrectionListener?
) : View.OnClickListener {

    /**
     * onClick routes the light tap to onLightClick, the sample tap to onForeground and the back
     * tap to finishLoadMore; the listener may be null, and then taps do nothing beyond being
     * reported.
     */
    interface CorrectionListener {
        fun onLightClick()
        fun onForeground()
        fun finishLoadMore()
    }

    /**
     * Assigned once in init; every view field below is looked up under it, and a view that is not
     * found stays null so later calls on it are skipped.
     */
    private var decorView: View? = null
    private var sampleImage: ImageView? = null
    private var loadingView: View? = null
    private var albumView: View? = null
    private var lightIcon: ImageView? = null
    private var shutterView: ImageView? = null
    private var sampleView: ImageView? = null
    private var tipText: TextView? = null
    private var titleLayout: View? = null
    private var titleText: TextView? = null
    private var titleBack: ImageView? = null
    private var scanProgress: ProgressBar? = null

    private var loadingAnimation: Animation? = null
    private var samplePopup: View? = null
    private var popupAnimator: ObjectAnimator? = null

    /**
     * True after showCapturedPhoto and false after resetToSample; callers can read it but only
     * this class sets it.
     */
    var isPhotoTaken: Boolean = false
        private set

    /**
     * The torch state this class last requested; it starts off, and while it is true
     * updateDarkTips returns at once.
     */
    private var flashOn: Boolean = false
    /**
     * Set when the dark tip appears and cleared 600 ms later by a posted runnable, so further dark
     * readings inside that window are ignored.
     */
    private var darkTipShown: Boolean = false

    init {
        decorView = activity.window.decorView
        initViews()
    }

    private fun initViews() {
        val decor = decorView ?: return

        loadingView = decor.findViewById(R.id.rlLoadingView)
        albumView = decor.findViewById(R.id.iv_album)
        lightIcon = decor.findViewById(R.id.iv_light)
        shutterView = decor.findViewById(R.id.iv_shutter)
        sampleView = decor.findViewById(R.id.ivSample)
        titleBack = decor.findViewById(R.id.ivTitleBack)
        titleLayout = decor.findViewById(R.id.rl_title_layout)
        sampleImage = decor.findViewById(R.id.ivSampleImage)
        tipText = decor.findViewById(R.id.tvLeanText)
        titleText = decor.findViewById(R.id.tvTitleTitle)
        scanProgress = decor.findViewById(R.id.pb_scan_progress)

        // Only back, light and sample get a click listener here; shutter and album clicks are not
        // handled by this class.
        decor.findViewById<View>(R.id.ivBack)?.setOnClickListener(this)
        lightIcon?.setOnClickListener(this)
        sampleView?.setOnClickListener(this)
    }

    private fun applyLightIcon(res: Int) {
        lightIcon?.setImageResource(res)
    }

    /**
     * The light icon and album button use GONE, but the tip text uses INVISIBLE so it keeps its
     * place in the layout.
     */
    private fun applyLightVisibility(show: Boolean) {
        val vis = if (show) View.VISIBLE else View.GONE
        lightIcon?.visibility = vis
        albumView?.visibility = vis
        tipText?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun turnLightOff(manager: CameraPreviewManager?) {
        // Does nothing when the torch is already off or there is no manager, so
        // setTorchEnabled(false) is never sent twice in a row from here.
        if (!flashOn || manager == null) return
        flashOn = false
        manager.setTorchEnabled(false)
        applyLightIcon(R.drawable.icon_light_off)
    }

    fun toggleLight(manager: CameraPreviewManager?) {
        // Returns before flipping flashOn when the manager is null, so the flag never changes
        // without a matching setTorchEnabled call; turning the torch on swaps any dark tip back to
        // the normal tip.
        if (manager == null) return
        flashOn = !flashOn
        if (flashOn && tipText != null) {
            tipText?.text = activity.resources.getString(R.string.oral_calculate_take_photo_tips)
        }
        applyLightIcon(if (flashOn) R.drawable.icon_light_on else R.drawable.icon_light_off)
        manager.setTorchEnabled(flashOn)
    }

    fun updateDarkTips(isDark: Boolean) {
        if (flashOn) return
        if (darkTipShown) return
        // Example: with the torch off and no tip pending, isDark true shows the dark tip and the
        // light_on icon; after 600 ms the icon returns to off unless the torch was turned on
        // meanwhile, while the dark tip text stays.
        if (isDark) {
            darkTipShown = true
            tipText?.text = activity.resources.getString(R.string.oral_calculate_dark_tips)
            MainApplication.mainHandler.postDelayed({
                darkTipShown = false
                if (!flashOn) {
                    applyLightIcon(R.drawable.icon_light_off)
                }
            }, 600)
        } else {
            tipText?.text = activity.resources.getString(R.string.oral_calculate_take_photo_tips)
        }
        applyLightIcon(if (isDark) R.drawable.icon_light_on else R.drawable.icon_light_off)
    }

    override fun onClick(v: View) {
        // Every click is reported to EventDispatcher before it is routed by id.
        EventDispatcher.onViewClick(v)
        when (v.id) {
            R.id.iv_light -> listener?.onLightClick()
            R.id.ivSample -> {
                // 点击样例按钮，展示样例图片
                listener?.onForeground()
                showCapturedPhoto()
            }
            R.id.ivBack -> listener?.finishLoadMore()
        }
    }

    fun showCapturedPhoto() {
        // Requires a take_photo_layout that is a RelativeLayout; the cast throws if it is missing.
        val takePhotoLayout = decorView?.findViewById<View>(R.id.take_photo_layout) as RelativeLayout
        // Sizing is posted so that it runs after layout, when height is measured; for example,
        // with a 1080 px screen and 20dp converting to 60 px, the width becomes 1020 px.
        takePhotoLayout.post {
            val w = ContentUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 20f)
            val h = takePhotoLayout.height - DensityUtils.dp2px(activity, 47f)
            val params = sampleImage?.layoutParams as RelativeLayout.LayoutParams
            params.width = w
            params.height = h
            sampleImage?.layoutParams = params
        }
        sampleImage?.visibility = View.VISIBLE
        sampleImage?.setImageResource(model.imageResId())
        titleLayout?.visibility = View.VISIBLE
        sampleView?.visibility = View.INVISIBLE
        // Dropping the listener stops repeated taps from running this again while the sample is
        // shown; resetToSample puts it back.
        sampleView?.setOnClickListener(null)
        titleBack?.visibility = View.GONE
        applyLightVisibility(false)
        // Adds a new popup view on each run; resetToSample and release remove it through
        // removePopup.
        showCorrectionPopup()
        isPhotoTaken = true
    }

    fun resetToSample() {
        titleLayout?.visibility = View.GONE
        titleBack?.visibility = View.VISIBLE
        sampleView?.visibility = View.VISIBLE
        sampleView?.setOnClickListener(this)
        sampleImage?.visibility = View.GONE
        applyLightVisibility(true)
        isPhotoTaken = false
        removePopup()
    }

    fun showLoading() {
        // The animation is loaded and started only on the first call; later calls only change
        // visibility.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_correction_loading)
            scanProgress?.animation = loadingAnimation
            loadingAnimation?.start()
        }
        loadingView?.visibility = View.VISIBLE
        shutterView?.visibility = View.GONE
        sampleView?.visibility = View.INVISIBLE
        albumView?.visibility = View.GONE
        lightIcon?.visibility = View.GONE
    }

    fun hideLoading() {
        // Restores only the loading view; the controls hidden by showLoading stay hidden until
        // showCameraControls is called.
        loadingView?.visibility = View.GONE
    }

    /** 显示拍照按钮和相关控制 */
    fun showCameraControls() {
        shutterView?.visibility = View.VISIBLE
        sampleView?.visibility = View.VISIBLE
        albumView?.visibility = View.VISIBLE
        lightIcon?.visibility = View.VISIBLE
    }

    private fun showCorrectionPopup() {
        val inflater = LayoutInflater.from(activity)
        samplePopup = inflater.inflate(R.layout.popup_correction_sample, null)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Example: if correction_bottom_height is 100dp, the margin is 84dp, so the popup's bottom
        // edge lies 16dp inside the bottom bar; toInt truncates any fraction.
        params.bottomMargin =
            (activity.resources.getDimension(R.dimen.correction_bottom_height) -
                    DensityUtils.dp2px(activity, 16f)).toInt()

        activity.addContentView(samplePopup, params)

        // Moves the popup down by 5dp and back in 1000 ms each way, without end, until it is
        // cancelled.
        val holder = PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtils.dp2px(activity, 5f).toFloat())
        popupAnimator = ObjectAnimator.ofPropertyValuesHolder(samplePopup, holder).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun removePopup() {
        // Removes the popup only if it is attached to a ViewGroup, so a null or detached popup is
        // a no-op; exceptions are printed, not thrown.
        try {
            val parent = samplePopup?.parent
            if (parent is ViewGroup) {
                parent.removeView(samplePopup)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Call when the screen is torn down; it stops the loading animation, detaches it from the
     * progress bar and removes the popup.
     */
    fun release() {
        loadingAnimation?.cancel()
        scanProgress?.clearAnimation()
        removePopup()
    }
}
