/*
 * Shows one image full-screen in a zoomable SmoothImageView, choosing among a cached original, a
 * preview, a thumbnail or a placeholder when the view is created. Glide downloads each source to a
 * file through one of two targets: previewTarget shows a low-resolution thumbnail and then starts
 * the sharper load, while originalTarget shows the final file scaled to screen width. The download
 * button either saves the original over HTTP or saves the rendered view as a JPEG, and records the
 * written path in savePath. A long press opens FileHandleDialog and runs QR decoding on a cached
 * copy, so the dialog can offer the decoded result. Arguments must be set through newInstance
 * before onCreate, and the view fields exist only after onCreateView.
 */
package org.ixnozo.blackboard.android.support.media.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.common.module.BaseApplication
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2
import com.ixravel.core.network.MediaType
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import io.reactivex.functions.Consumer
import okhttp3.Call
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.RefreshListener
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.PreviewImageActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.support.scan.ImageQrDecoder
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import org.ixnozo.blackboard.android.ui.widget.smoothview.SmoothImageView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import org.ixnozo.blackboard.android.utils.BitmapUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DownloadManager
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import org.ixnozo.blackboard.android.utils.LogUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils
import org.ixnozo.blackboard.android.utils.StorageUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

/**
 * 滑动查看的时候加载的图片
 */
class ImageDetailFragment : BaseFragment() {

    /**
     * Download form of the full-size image URL, taken from Image.original or from the plain
     * imageUrl argument; it is null when neither is given, which leaves only the thumbnail or
     * placeholder to show.
     */
    private var originalUrl: String? = null
    /**
     * Set only when the fragment was built from an Image; its preview and size decide whether the
     * preview path is used, which needs a non-empty preview and a size above zero.
     */
    private var image: Image? = null
    /**
     * Download form of Image.thumbnail; when it is empty, every branch that would load a thumbnail
     * loads the original instead.
     */
    private var thumbnailUrl: String? = null

    /**
     * Absolute path of the last saved image, filled by saveBitmap or by a successful downloadImage
     * and cleared before each save so the success toast names the new file.
     */
    private var savePath: String? = null
    /**
     * Notified on a tap of the image when the host is not an AlbumActivity.
     */
    private var actionCallback: RefreshListener? = null
    private var selectListener: ImageSelectListener? = null

    /**
     * Edit flag read from the KEY_CAN_EDIT argument, 0 by default, and passed unchanged to
     * FileHandleDialog.
     */
    private var editMode = 0

    /**
     * Captured in onCreate and used by computeScale and saveBitmap.
     */
    private var mContext: Context? = null
    /**
     * View所在的根布局
     */
    private lateinit var rootLayout: FrameLayout
    /**
     * 查看原图
     */
    private lateinit var originalText: TextView

    /**
     * 保存图片
     */
    private lateinit var downloadView: ImageView

    /**
     * Zoomable view that receives every image source; each load resets its max scale to suit the
     * loaded file.
     */
    private lateinit var smoothView: SmoothImageView
    /**
     * 进度条
     */
    private lateinit var progressBar: ProgressBar

    /**
     * 是否展示保存按钮图标
     */
    private var showDownload = true
    /**
     * 默认加载的图片
     */
    private var placeholderRes = R.drawable.img_party_logo
    /**
     * 默认缩放比例
     */
    private var initialScale = 1.0f
    /**
     * 是否在加载图片
     */
    private var isLoading = true
    /**
     * 加载原图回调接口
     */
    private val originalTarget = object : SimpleTarget<File>() {
        // Shows the downloaded original at the scale that fits its width to the screen, and allows
        // zooming 2 above that. For example, a 540 px wide image on a 1080 px screen starts at 2.0
        // with a maximum of 4.0. Exceptions are only logged, and the progress bar is hidden first
        // so it does not stay up on failure.
        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            try {
                progressBar.visibility = View.GONE //加载成功和失败都要隐藏

                val cFile = resource
                val imagePath = cFile.absolutePath
                initialScale = computeScale(imagePath)

                smoothView.setMaxScale(initialScale + 2f)
                smoothView.setImage(ImageSource.uri(Uri.fromFile(cFile)), ImageViewState(initialScale, PointF(0f, 0f), -1))
            } catch (e: Exception) {
                Logger2.logStackTrace(e)
            }

        }

        // When the cache download fails, a local path is opened as a file directly; for a remote
        // URL, which cannot be read as a file, the placeholder resource is shown at the current
        // scale.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)

            progressBar.visibility = View.GONE //加载成功和失败都要隐藏
            val url = originalUrl
            if (url != null && url.startsWith("http")) {
                smoothView.setMaxScale(initialScale + 2f)
                smoothView.setImage(ImageSource.resource(placeholderRes), ImageViewState(initialScale, PointF(0f, 0f), -1))
            } else if (url != null) {
                initialScale = computeScale(url)
                smoothView.setMaxScale(initialScale + 2f)
                smoothView.setImage(ImageSource.uri(url), ImageViewState(initialScale, PointF(0f, 0f), -1))
            }


        }
    }

    /**
     * Receives the thumbnail, shows it, then starts the sharper load, so a shown thumbnail is
     * followed by the preview or the original.
     */
    private val previewTarget = object : SimpleTarget<File>() {

        override fun onResourceReady(file: File, transition: Transition<in File>?) {
            val imagePath = file.absolutePath
            initialScale = computeScale(imagePath)
            // Max scale equals the fitted scale, so the low-resolution thumbnail cannot be zoomed
            // in past width-fit.
            smoothView.maxScale = initialScale
            smoothView.setImage(ImageSource.uri(Uri.fromFile(file)),
                    ImageViewState(initialScale, PointF(0F, 0F), -1))

            val image = this@ImageDetailFragment.image
            // Same rule as in onCreateView: the preview is used only when it is non-empty and the
            // image reports a size above zero; otherwise the original is fetched.
            if (image != null && !StringHelper.isEmpty(image.preview) && image.size > 0) {
                loadPreview()
            } else {
                loadOriginal()
            }
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            progressBar.visibility = View.VISIBLE
        }

        // A failed thumbnail falls through to the original rather than leaving the placeholder on
        // screen.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadOriginal()
        }
    }

    fun setRefreshListener(listener: RefreshListener?) {
        actionCallback = listener
    }

    /**
     * A parent fragment implementing ImageSelectListener takes precedence over the host context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is ImageSelectListener) {
            selectListener = parentFragment as ImageSelectListener
        } else if (context is ImageSelectListener) {
            selectListener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = getContext()
        // If arguments are missing, the defaults stay in place (showDownload true, the party logo
        // placeholder, editMode 0) and no URL is set.
        arguments?.run {
            // Read without a default, so arguments that omit the key give false and hide the
            // download button.
            showDownload = getBoolean(downloadKey)
            placeholderRes = getInt(defaultResourceKey, R.drawable.img_party_logo)
            editMode = getInt(canEditKey, 0)

            //初始化Url
            val imageSerializable = getSerializable(imageKey)
            if (imageSerializable != null) {
                image = imageSerializable as Image
                image?.run {
                    originalUrl = VideoUrlUtils.toDownloadUrl(original)
                    thumbnailUrl = VideoUrlUtils.toDownloadUrl(thumbnail)
                }
            } else {
                originalUrl = VideoUrlUtils.toDownloadUrl(arguments?.getString(imageUrlKey))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.image_detail_fragment, container, false)
        downloadView = rootView.findViewById(R.id.mDownload)
        originalText = rootView.findViewById(R.id.mTxOriginal)
        smoothView = rootView.findViewById(R.id.smoothView)
        progressBar = rootView.findViewById(R.id.progressBar)
        rootLayout = rootView.findViewById(R.id.mRootFl)

        downloadView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                val params = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
                val callback = object : PermissionCallback {
                    override fun onGranted(permission: Array<String>) {
                        // Cleared so a path from an earlier save cannot be reported for this one.
                        savePath = null
                        // Without an original URL, or with less than 1 MB of free storage, the
                        // view as currently rendered is saved instead of the original being
                        // downloaded.
                        if (TextUtils.isEmpty(originalUrl)
                                || StorageUtils.getAvailableSizeMb() < 1) {
                            saveBitmapFromViewNow()
                        } else {
                            downloadImage(originalUrl!!)
                        }
                    }

                    override fun onDenied(permission: Array<String>) {
                        ToastHelper.show(R.string.storage_permission_toast)
                    }
                }

                PermissionsUtil.requestPermissions(activity, callback, *params)
            }
        })

        if (!showDownload) {
            downloadView.visibility = View.GONE
        }
        // Initial zoom limits; each image load later raises the max scale to suit the loaded file.
        smoothView.setMinimumScaleType(1)
        smoothView.setMinScale(0.1f)
        smoothView.setMaxScale(1f)
        smoothView.setOrientation(-1)

        // Drag-to-dismiss touch handling is turned on only when the host is ImagePagerActivity.
        smoothView.setSmootTouchable(context is ImagePagerActivity)

        smoothView.setTransformOutListener(object : SmoothImageView.OnTransformOutListener {
            override fun onTransformOut() {
                (activity as ImagePagerActivity).initDetailFragment(this@ImageDetailFragment)
            }
        })

        smoothView.setAlphaChangeListener(object : SmoothImageView.OnAlphaChangeListener {
            override fun onAlphaChange(alpha: Int) {
                // Maps the view's 0–255 alpha onto a black backdrop: alpha 255 gives 1.0 and
                // opaque 0xFF000000, and alpha 0 gives fully transparent black.
                rootLayout.setBackgroundColor(withAlpha(alpha / 255f, Color.BLACK))
            }
        })

        smoothView.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
            override fun onReady() {
                // While a thumbnail is loading, isLoading stays true, so these view events keep
                // the progress bar visible until loadPreview or loadOriginal clears the flag.
                if (!isLoading) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onImageLoaded() {

            }

            override fun onPreviewLoadError(e: Exception) {
                if (!isLoading) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onImageLoadError(e: Exception) {
                if (!isLoading) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onTileLoadError(e: Exception) {

            }

            override fun onPreviewReleased() {

            }
        })
        //添加回调 退出相册或改变状态
        smoothView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                // Taps are handled in order of precedence: an AlbumActivity host returns to its
                // foreground state; otherwise a set RefreshListener is notified; otherwise the
                // activity closes, but only when the download button is shown.
                if (activity != null) {
                    if (activity is AlbumActivity) {
                        val albumActivity = activity as AlbumActivity?
                        albumActivity?.onForeground()
                    } else if (actionCallback != null) {
                        actionCallback?.onRefresh()
                    } else if (showDownload) {
                        activity?.finish()
                    }
                }
            }

        })
        // The long-press menu exists only when downloads are allowed.
        if (showDownload) {
            smoothView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    activity?.run {
                        val dialog = FileHandleDialog(getActivity(), MediaType.IMAGE, editMode, object : FileHandleDialog.ActionCallback {
                            override fun onViewOriginal() {
                            }

                            override fun onEditAndSend() {
                                if (isFragmentAdded()) {
                                    selectListener?.apply {
                                        onImageSelected(image)
                                    }
                                    // Opens the album preview with position 1 here and 2 for
                                    // edit-and-comment, after the listener has been told which
                                    // image was chosen.
                                    previewImages(1)
                                }
                            }

                            override fun onEditAndComment() {
                                if (isFragmentAdded()) {
                                    selectListener?.apply {
                                        onImageSelected(image)
                                    }
                                    previewImages(2)
                                }
                            }

                            // Rebuilds the pager's whole image list as AlbumImage entries, and
                            // does nothing unless the host is ImagePagerActivity.
                            private fun previewImages(position: Int) {
                                if (activity is ImagePagerActivity) {
                                    val oldImages = (activity as ImagePagerActivity).imagePagerList
                                    val newImages = ArrayList<AlbumImage>()
                                    for (oldImage in oldImages) {
                                        var url = oldImage.preview
                                        // Images with a size of at most 3072 use the original URL,
                                        // and larger ones use the preview, falling back to the
                                        // original when the preview is empty. For example, a size
                                        // of 2000 takes the original, and a size of 5000 with an
                                        // empty preview also takes the original.
                                        if (oldImage.size <= 3072) {
                                            url = oldImage.original
                                        } else {
                                            if (TextUtils.isEmpty(url)) {
                                                url = oldImage.original
                                            }
                                        }
                                        val albumImage = AlbumImage(url, true)
                                        newImages.add(albumImage)
                                    }
                                    PreviewImageActivity.startWithPath(activity, newImages, position, originalUrl)
                                }
                            }

                        })
                        val tempUrl = originalUrl
                        tempUrl?.run {
                            // QR decoding of a cached copy starts before the dialog is shown;
                            // ScanResultListener fills in the dialog only if it is already showing
                            // by then.
                            downloadAndShow(this, dialog)
                            // The extension is the text after the last "." before the first "?",
                            // or the end of the URL if there is no "?". For example, "a/b.png?x=1"
                            // gives "png". A URL with no dot defaults to "jpg".
                            val extension = if (contains(".")) substringBefore("?").substringAfterLast(this@ImageDetailFragment.getString(R.string.point)) else "jpg"
                            dialog.setUrlAndExtension(this, extension)
                        }
                        // The dialog is shown only for an activity that is not finishing and a
                        // known original URL.
                        if (!isFinishing && originalUrl != null) {
                            dialog.show()
                        }

                    }
                    // Returning false leaves the long press unconsumed.
                    return false
                }
            })
        }


        // Chooses the first source. A cached original is shown directly. Otherwise, with a usable
        // preview (non-empty, size above zero), a cached preview is shown with a "view original"
        // link, and an uncached one starts from the thumbnail, or from the original if there is no
        // thumbnail. Without a usable preview, the thumbnail is tried, then the original, and the
        // placeholder appears only when there is neither.
        if (ImageLoader.getInstance().getCacheFile(context, originalUrl) != null) {
            loadOriginal()
        } else if (image != null) {
            image?.run {
                if (!StringHelper.isEmpty(preview) && size > 0) {
                    if (ImageLoader.getInstance().getCacheFile(context, preview) != null) {
                        loadPreview()
                        originalText.visibility = View.VISIBLE
                        originalText.text = getString(R.string.view_original_pic,
                                BlackboardFileUtils.getInstance().formatFileSize(size))
                    } else {
                        if (StringHelper.isEmpty(thumbnailUrl)) {
                            loadOriginal()
                        } else {
                            loadThumbnail()
                        }
                    }
                } else {
                    if (StringHelper.isEmpty(thumbnailUrl)) {
                        if (TextUtils.isEmpty(originalUrl)) {
                            // With no URL at all, the placeholder resource is shown at
                            // initialScale (1.0 unless an earlier load changed it), with zoom
                            // allowed up to 2 above that.
                            smoothView.maxScale = initialScale + 2f
                            smoothView.setImage(ImageSource.resource(placeholderRes), ImageViewState(initialScale, PointF(0f, 0f), -1))
                        } else {
                            loadOriginal()
                        }
                    } else {
                        loadThumbnail()
                    }
                }
            }
        } else {
            loadOriginal()
        }


        // Tapping the size link replaces whatever is shown with the original.
        originalText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                loadOriginal()
            }
        })
        return rootView
    }

    /**
     * Finds the cached copy for url, downloading it first under read-storage permission if it is
     * missing, and then hands it to the QR decoder. If permission is denied, the dialog gets no
     * decoded result.
     */
    private fun downloadAndShow(url: String, dialog: FileHandleDialog) {
        val c = ContentUtils.getThumbCacheFile(url, false)
        if (c.exists()) {
            showScanDialogFor(c, dialog)
        } else {
            val params = arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            val permissionCallBack = object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val disposable = DownloadManager.download(url, c)
                            .subscribe(object : Consumer<Any> {
                                override fun accept(obj: Any) {
                                    // Each value the download emits triggers decoding of the cache
                                    // file; the value itself is not used.
                                    onDownloadComplete(obj as Int?)
                                }

                                private fun onDownloadComplete(integer: Int?) {
                                    showScanDialogFor(c, dialog)
                                }
                            }, Consumer<Throwable> { e -> Logger2.logStackTrace(Exception(e)) })
                    addDisposable(disposable)
                }

                override fun onDenied(permission: Array<String>) {}

            }
            PermissionsUtil.requestPermissions(context, permissionCallBack, *params)
        }
    }

    /**
     * Decoding reports back through the callback, and a failed decode deletes the file, so the
     * next long press finds no cached copy and downloads it again.
     */
    private fun showScanDialogFor(file: File, dialog: FileHandleDialog) {
        val decoder = ImageQrDecoder()
        decoder.decode(file.absolutePath, ScanResultListener(dialog, file))
    }

    /**
     * Saves whatever the view currently renders; if capturing the view throws, a bundled
     * head-portrait image is saved in its place.
     */
    private fun saveBitmapFromViewNow() {

        var bitmap: Bitmap
        try {
            bitmap = BitmapUtils.getBitmapFromView(smoothView)
        } catch (e: Exception) {
            LogUtils.logException(e)
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_600px_head_portrait)
        }

        try {
            // saveBitmap records the path of the file it wrote in savePath.
            saveBitmap(bitmap)
            val sucessTip = getString(R.string.image_save_success, savePath)
            ToastHelper.show(sucessTip)

        } catch (e: IOException) {
            ToastHelper.show(R.string.save_failed)
            Logger2.logStackTrace(e)
        }

    }


    /**
     * Downloads the original into the shared image directory under a fresh xhb_<millis>.jpg name,
     * and ignores a URL ending in "/". On success the file is opened and, if the fragment is still
     * attached, a toast names its path. On error, a failure toast is shown only if the fragment is
     * attached.
     */
    fun downloadImage(imageUrl: String) {
        if (imageUrl.endsWith("/")) {
            return
        }
        val path = imageDir
        val fileName = generateFileName()
        OkHttpUtils.get().url(imageUrl).build().execute(object : FileCallBack(path, fileName) {
            override fun onError(call: Call, e: Exception, id: Int) {
                Logger2.logStackTrace(e)
                if (isFragmentAdded()) {
                    ToastHelper.show(R.string.save_failed)
                }
            }

            override fun onResponse(response: File, id: Int) {
                savePath = File(path, fileName).absolutePath
                FileOpenUtils.openFile(BaseApplication.instance, savePath)
                if (isFragmentAdded()) {
                    val sucessTip = getString(R.string.image_save_success, savePath)
                    ToastHelper.show(sucessTip)
                }
            }
        })
    }

    @Throws(IOException::class)
    fun saveBitmap(data: Bitmap) {
        val destDir = File(imageDir)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        val file = File(imageDir, generateFileName())
        savePath = file.absolutePath

        // The creation result is only logged; FileOutputStream below creates or truncates the file
        // either way.
        if (!file.exists()) {
            if (file.createNewFile()) {
                Logger2.logInfo(file.path + " successfully created !")
            } else {
                Logger2.logInfo(file.path + " creation failed or already exists !")
            }
        } else {
            Logger2.logInfo(file.path + " file or directory pathname exists")

        }
        val bos = BufferedOutputStream(FileOutputStream(file))
        data.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        bos.flush()
        bos.close()

        FileOpenUtils.openFile(mContext, file.absolutePath)
    }


    /**
     * 加载缩略图
     */
    private fun loadThumbnail() {
        // The placeholder also serves as the error image, and the result goes to previewTarget,
        // which chains the next load.
        isLoading = true
        val options = RequestOptions()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(this).load(thumbnailUrl).apply(options).downloadOnly(previewTarget)
    }

    /**
     * 加载预览图
     */
    private fun loadPreview() {
        // The preview goes to originalTarget, so it gets the full zoom range. The "view original"
        // link appears only with a non-empty original URL and a size above zero, and shows that
        // size formatted by formatFileSize.
        isLoading = false
        image?.run {
            val options = RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(this@ImageDetailFragment).load(preview).apply(options).downloadOnly(originalTarget)

            if (!TextUtils.isEmpty(originalUrl) && size > 0) {
                originalText.visibility = View.VISIBLE
                originalText.text = getString(R.string.view_original_pic, BlackboardFileUtils.getInstance().formatFileSize(size))
            }
        }
    }

    /**
     * 加载源图
     */
    private fun loadOriginal() {
        // Hides the "view original" link and shows progress until originalTarget hides it, on
        // success or failure.
        isLoading = false
        originalText.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        val options = RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(this).load(originalUrl).apply(options).downloadOnly(originalTarget)
    }


    /**
     * Reads only the image bounds, without allocating pixels, and returns screen width divided by
     * image width. For example, a 1080 px screen and a 2160 px wide image give 0.5, so the image
     * starts fitted to the screen width. Each call also invokes ScreenUtils.setFullScreen.
     */
    fun computeScale(imagePath: String): Float {
        val options = BitmapFactory.Options()
        //inJustDecodeBounds 如果设置为true，解码器将返回null（无位图），但out..字段仍将被设置，允许调用者查询位图而无需为其像素分配内存。
        options.inJustDecodeBounds = true //该属性可以获取bitmap宽高，而无需真正获取bitmap
        BitmapFactory.decodeFile(imagePath, options)

        val screenWidth = ScreenUtils.getScreenWidth(mContext)
        ScreenUtils.setFullScreen(mContext)
        val imageViewW = options.outWidth
        val imageViewH = options.outHeight
        val imageViewSc = screenWidth * 1.0f / imageViewW
        return imageViewSc
    }

    fun setRootBackground(color: Int) {
        rootLayout.setBackgroundColor(color)
    }

    fun setAnimationListener(onAnimationEndListener: SmoothImageView.OnAnimationEndListener) {
        smoothView.setOnAnimationEndListener(onAnimationEndListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Implemented by the parent fragment or the host to learn which image was chosen for editing.
     */
    interface ImageSelectListener {
        fun onImageSelected(image: Image?)
    }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate.
         */
        private val imageKey = "image"
        private val downloadKey = "download"
        private val defaultResourceKey = "defaultResource"
        private val canEditKey = "KEY_CAN_EDIT"
        private val imageUrlKey = "imageUrl"
        private val filePrefix = "xhb_"
        /**
         * Resolved once, when the companion is first used, and shared by downloadImage and
         * saveBitmap.
         */
        private val imageDir = BlackboardFileUtils.getInstance().downloadImageDir.absolutePath

        /**
         * Used when a full Image is available; canEdit defaults to 0.
         */
        fun newInstance(image: Image, download: Boolean, defaultResource: Int, canEdit: Int = 0): ImageDetailFragment {
            val imageDetailFragment = ImageDetailFragment()
            val args = Bundle()
            args.putSerializable(imageKey, image)
            args.putBoolean(downloadKey, download)
            args.putInt(defaultResourceKey, defaultResource)
            args.putInt(canEditKey, canEdit)
            imageDetailFragment.arguments = args

            return imageDetailFragment
        }

        @JvmStatic
        fun newInstance(imageUrl: String, download: Boolean): ImageDetailFragment {
            val imageDetailFragment = ImageDetailFragment()
            val args = Bundle()
            args.putString(imageUrlKey, imageUrl)
            args.putBoolean(downloadKey, download)
            imageDetailFragment.arguments = args
            return imageDetailFragment
        }

        /**
         * Names have the form xhb_<current millis>.jpg.
         */
        private fun generateFileName(): String {

            return filePrefix + System.currentTimeMillis() + ".jpg"
        }

        /**
         * Replaces the alpha byte of baseColor with overrideAlpha scaled to 0–255 and clamped. For
         * example, 1.0 with Color.BLACK gives 0xFF000000, and 0.0 gives fully transparent black.
         */
        fun withAlpha(overrideAlpha: Float, baseColor: Int): Int {
            val alpha = Math.min(255, Math.max(0, (overrideAlpha * 255).toInt()))
            return baseColor and 0xffffff or (alpha shl 24)
        }


    }

}
