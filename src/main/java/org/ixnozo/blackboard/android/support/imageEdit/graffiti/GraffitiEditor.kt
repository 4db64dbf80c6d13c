/*
 * Embeds an IMGView image editor in a host container and runs it for one Image. show() stores the
 * activity, container and image, adds a progress bar, picks a path and loads a bitmap with Glide.
 * The first loaded bitmap creates the IMGView, and later loads reuse it. Pen size, colour and mode
 * are kept in fields so they can be set before the view exists and are applied when it is created.
 * A lazily built clip menu is handed to the clip callback with a flag: false shows it, true
 * switches back. setupTextResult applies any pending clip, saves the bitmap and returns a local
 * path.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Image
import me.kareluo.imaging.IMGTextEditDialog
import me.kareluo.imaging.core.IMGMode
import me.kareluo.imaging.core.IMGText
import me.kareluo.imaging.view.IMGView
import me.kareluo.imaging.view.b
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.view.ImageClipMenuLayout

/**
 * 涂鸦组件
 */
class GraffitiEditor : GraffitiCallback {

    /**
     * Stays null until the first bitmap arrives, and every use goes through ?., so calls made
     * before then only update the remembered fields.
     */
    private var imgView: IMGView? = null
    private var activity: Activity? = null
    private var container: ViewGroup? = null


    /**
     * Chooses between building the view and swapping the bitmap on an existing one when a load
     * completes.
     */
    private var imageLoaded: Boolean = false
    /**
     * Set by setupClip and cleared by the menu's cancel and done buttons, by pause() and by
     * setupTextResult.
     */
    private var clipping: Boolean = false //裁剪中

    private var image: Image? = null
    private var progressBar: ProgressBar? = null
    private var clipMenuLayout: ImageClipMenuLayout? = null
    private var density = 1.0f //屏幕分辨率密度
    private var baseSize = 6f

    /**
     * Built on first use with the activity held at that moment, so setupText should follow show().
     */
    private val textDialog: IMGTextEditDialog by lazy {
        IMGTextEditDialog(activity, object : IMGTextEditDialog.Callback {
            override fun onText(text: IMGText) {
                // The value passed is baseSize * density * 2, for example 6 * 3 * 2 = 36 at
                // density 3.
                text.a(baseSize * density * 2)
                imgView?.addStickerText(text)
            }

        })
    }

    private var touchCallback: (() -> Unit)? = null
    private var changeCallback: (() -> Unit)? = null
    private var saveCallback: ((String) -> Unit)? = null
    private var clipCallback: ((Boolean, View?) -> Unit)? = null
    //记忆用户设置的画笔大小和颜色
    private var penSize: Float? = null
    private var penColor: Int? = null
    private var mode: IMGMode? = null

    /**
     * A null size is ignored and the remembered value stays unchanged.
     */
    private fun setPenSize(size: Float?) {
        size?.let {
            penSize = it
            imgView?.let {
                it.setPenSize(size)
            }
        }
    }

    private fun setPenColor(color: Int?) {
        color?.let {
            penColor = it
            imgView?.let {
                it.setPenColor(color)
            }
        }
    }

    /**
     * A null mode leaves both the field and the view untouched.
     */
    private fun setMode(newMode: IMGMode?) {
        newMode?.let {
            mode = newMode
            imgView?.setMode(mode!!)
        }
    }

    /**
     * Must run before the other calls, because loading, the progress bar and the clip menu all
     * read the activity and container stored here.
     */
    override fun show(activity: Activity, container: ViewGroup?, image: Image) {
        this.activity = activity
        this.image = image
        this.container = container

        val resources = activity.resources
        density = resources.displayMetrics.density

        // The progress bar is created once and then reused when show() runs again.
        ensureProgressBar()
        loadCurrentImage(activity)
    }

    override fun hide() {
        //停止裁剪
        pause()
        imgView?.visibility = View.GONE
    }

    /**
     * Has an effect only while clipping: it cancels the crop and passes true so the host swaps the
     * clip menu back out.
     */
    override fun pause() {
        if (clipping) {
            imgView?.cancelClip()
            clipCallback?.invoke(true, clipMenuLayout)//切换菜单
            clipping = false
        }
    }

    override fun disableDrawing() {
        setMode(IMGMode.NONE)
    }

    override fun setupColor(@ColorInt color: Int) {//设置画笔颜色
        setPenColor(color)//在imgView中设置 所以不需要变更mode
    }

    override fun setupSize(size: Float) {//设置画笔尺寸
        setPenSize(size)
    }

    override fun setupBrush() {//使用画笔
        setMode(IMGMode.DOODLE)
    }

    override fun setupText() {//添加文字
        penColor?.let {
            textDialog.a(it)
        }
        textDialog.show()
    }

    /**
     * The menu listeners keep the callback from the call that built the menu. Later calls only
     * replace clipCallback, which pause() and setupTextResult use.
     */
    override fun setupClip(callback: ((Boolean, View?) -> Unit)?) {
        clipCallback = callback
        setMode(IMGMode.CLIP)
        clipping = true
        this.activity?.let { activity ->
            if (clipMenuLayout == null) {
                val menu = ImageClipMenuLayout(activity)
                clipMenuLayout = menu
                menu.rotateClickListener = {
                    imgView?.doRotate()
                }
                menu.cancelClickListener = {
                    imgView?.cancelClip()
                    callback?.invoke(true, clipMenuLayout)//切换菜单
                    clipping = false
                }
                menu.doneClickListener = {
                    imgView?.doClip()
                    callback?.invoke(true, clipMenuLayout)//切换菜单
                    clipping = false
                }
                menu.resetClickListener = {
                    imgView?.resetClip()
                }
            }
            // false asks the host to show the menu. This happens only when an activity is set.
            callback?.invoke(false, clipMenuLayout)
        }
    }

    override fun setupTextResult(callback: (String) -> Unit) {
        saveCallback = callback

        // A crop still in progress is applied, not cancelled, so the saved bitmap reflects it.
        if (clipping) {
            imgView?.doClip()
            clipCallback?.invoke(true, clipMenuLayout)//切换菜单
            clipping = false
        }

        val bitmap = imgView?.saveBitmap()
        if (bitmap != null) {

            // With no activity the method returns here, and the result callback is never invoked.
            val activity = activity ?: return

            ImageSaver.saveBitmap(activity, bitmap, object : SaveCallback {
                override fun onSaved(localPath: String) {
                    saveCallback?.invoke(localPath)
                }

                override fun onError(e: Throwable?) {
                }
            })
        } else {
            // Shown when there is no view or it produced no bitmap.
            ToastHelper.ToastUtils.show(R.string.common_save_failure)
        }
    }

    override fun undo() {
        imgView?.undoDoodle()
        // The change listener fires after every undo, even if nothing was undone.
        changeCallback?.invoke()
    }

    override fun enableDrawing() {

    }

    override fun clearCanvas(saved: Boolean, callback: (() -> Unit)?) {
        imgView?.l()
        changeCallback?.invoke()
        callback?.invoke()
    }

    override fun isTypeEnabled(type: GraffitiType): Boolean {

        // With != false, a null imgView makes all three flags true, so every GraffitiType then
        // reports enabled.
        val doReturnNull = imgView?.g() != false
        val canRedo = imgView?.h() !=false
        val canUndo = imgView?.i() !=false

        return when (type) {
            GraffitiType.DOODLE -> doReturnNull && canUndo
            GraffitiType.CLIP -> canRedo
            GraffitiType.ALL -> doReturnNull && canRedo && canUndo
        }
    }

    override fun hasGraffiti(): Boolean {
        // Reports only whether a crop is in progress.
        return clipping
    }

    override fun setupTouchListener(callback: () -> Unit) {
        touchCallback = callback
    }

    override fun setupOnChangeListener(callback: () -> Unit) {
        changeCallback = callback
    }


    /**
     * The view stays invisible and the progress bar visible until a bitmap is delivered.
     */
    private fun loadCurrentImage(activity: Activity) {
        progressBar?.visibility = View.VISIBLE
        imgView?.visibility = View.INVISIBLE
        val path = resolveImagePath()
        path?.let {
            loadBitmap(it, activity) {
                if (!imageLoaded) {
                    imageLoaded = true
                    createImageView(activity, it)
                } else {
                    imgView?.setImageBitmap(it)
                    imgView?.k()
                }
                imgView?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns without loading if the path is empty or the activity is finishing.
     */
    private fun loadBitmap(path: String, activity: Activity, callback: (Bitmap) -> Unit) {
        if (TextUtils.isEmpty(path)) {
            Logger2.logInfo("Graffiti,转换失败 路径为空")
            return
        }
        if (activity.isFinishing) {
            return
        }

        // A container that has not been laid out yet reports 0. Such sizes fall back to the screen
        // size, so Glide always gets a positive target.
        var width: Int? = container?.width
        var height: Int? = container?.height
        if (width?.takeIf { it > 0 } == null) {
            width = DensityUtils.getScreenWidth(activity)
        }
        if (height?.takeIf { it > 0 } == null) {
            height = DensityUtils.getScreenHeight(activity)
        }

        // The memory cache is skipped and the image is downsampled with FIT_CENTER to fit within
        // the target width and height.
        Glide.with(activity)
                .asBitmap()
                .apply(RequestOptions()
                        .skipMemoryCache(true)
                        .downsample(DownsampleStrategy.FIT_CENTER))
                .load(path).into(object : SimpleTarget<Bitmap>(width ?: 0, height ?: 0) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Checked again because the result arrives asynchronously, possibly after
                        // the activity began finishing.
                        if (activity.isFinishing) {
                            return
                        }
                        callback(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // If the preview fails, one retry uses the original. That retry's path is
                        // then the original, so its own failure takes the toast branch.
                        if (TextUtils.equals(path, image?.preview)) {
                            image?.original?.let {
                                loadBitmap(it, activity, callback)
                            }
                        } else {
                            ToastHelper.ToastUtils.show("")
                        }
                    }
                })
    }

    private fun createImageView(activity: Activity, bitmap: Bitmap) {
        val view = IMGView(activity)
        imgView = view

        view.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black))
        // Stickers added inside the view are reported to the host as changes.
        view.setOnAddListener { changeCallback?.invoke() }
        view.setOnIMGTouchListener(object : b {
            override fun a() {
                touchCallback?.invoke()
            }
        })
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The view is added after the progress bar, so it draws above it in the container.
        container?.addView(view, params)
        view.setImageBitmap(bitmap)
        //立即设置默认值
        val currentSize = penSize ?: 10f //默认尺寸
        val currentMode = mode ?: IMGMode.DOODLE
        val color = penColor ?: ContextCompat.getColor(activity, R.color.pen_red)
        view.setMode(currentMode, false)
        view.setPenSize(currentSize)
        view.setPenColor(color)
    }


    /**
     * Returns null when show() has not supplied an image and activity.
     */
    private fun resolveImagePath(): String? {
        val image = image ?: return null
        val activity = activity ?: return null

        val cacheFile = ImageLoader.getInstance().getCacheFile(activity, image.original)
        var path: String? = null

        // With size 5000, which is above 3072, the preview is used if it is non-empty, otherwise
        // the original. With size 2000 and a cache file present, the original is used.
        if (isLargeFile(image.size) || cacheFile == null) {
            //优先使用封面
            if (TextUtils.isEmpty(image.preview)) {
                path = image.original
            } else {
                path = image.preview
            }
        } else {
            path = image.original
        }
        return path
    }

    /**
     * Centring layout params are set only for a FrameLayout container. Other containers get
     * default params from addView.
     */
    private fun ensureProgressBar() {
        if (progressBar == null) {
            progressBar = ProgressBar(activity)
            if (container is FrameLayout) {
                val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                progressBar?.layoutParams = params
            }
            container?.addView(progressBar)
        }
    }

    /**
     * True only above 3072, so exactly 3072 counts as small.
     */
    private fun isLargeFile(length: Long) = length > 3 * 1024
}
