/*
 * A media picker screen that loads device media folders through FolderLoader and shows the first
 * folder in a MediaAdapter grid. A FolderPopupWindow on the title switches folders. It is tied to
 * a FileActionManager looked up by session key: each check or uncheck is forwarded to it as a
 * path, and submission goes through it after validateSelection passes. Submission starts from
 * either bottomAction (config mode 4) or fileSelectActionView's confirm. The confirm path installs
 * a submit listener that returns MediaSelector.buildResult as the activity result. Camera photos
 * are handed to the media scanner and the folders are then reloaded.
 */
package org.ixnozo.blackboard.android.support.media.selector

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.view.ToastHelper
import com.ixravel.commons.Logger2
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.media.FileDescriber
import kotlinx.android.synthetic.main.picture_selector.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.click
import org.ixnozo.blackboard.android.features.main.CameraCapture
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileSelectActionView
import org.ixnozo.blackboard.android.support.file.fileAction.SmallBagActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.media.selector.adapter.MediaAdapter
import org.ixnozo.blackboard.android.support.media.selector.adapter.MediaSelectionEvents
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMediaFolder
import org.ixnozo.blackboard.android.support.media.selector.loader.FolderLoader
import org.ixnozo.blackboard.android.support.media.selector.util.VideoInfoReader
import org.ixnozo.blackboard.android.support.media.selector.widget.FolderPopupWindow
import org.ixnozo.blackboard.android.support.media.selector.widget.GridSpacingDecoration
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Plays several roles at once: click handler, camera callback, selectable source registered with
 * FileActionManager, folder-popup listener and adapter listener.
 */
open class PictureSelectorActivity : PictureBaseActivity(), View.OnClickListener,
    CameraCapture.Callback, FileActionManager.SelectUploadable,
    MediaSelectionEvents.MediaSelectListener ,
    MediaAdapter.MediaAdapterListener {
    private var folderPopup: FolderPopupWindow? = null
    private var folderLoader: FolderLoader? = null
    private var adapter: MediaAdapter? = null
    /**
     * Despite its name, loadMedia fills this with the items of the first loaded folder, and that
     * list is what the adapter displays.
     */
    private var selectedMedia: MutableList<LocalMedia>? = ArrayList()
    private var fileActionHelper: FileActionManager? = null
    private var originalCheckBox: CheckBox? = null
    /**
     * Created on first use, either in openCamera or when onActivityResult forwards a result.
     */
    private val cameraDelegate by lazy { CameraCapture(this, false) }
    /**
     * Limit in seconds, read from the "maxVideoSeconds" extra. isVideoWithinLimit compares it
     * against milliseconds (×1000) and shows it in minutes (/60), so 600 appears as 10.
     */
    private var maxVideoSeconds = 600

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxVideoSeconds = intent.getIntExtra("maxVideoSeconds", 600)

        // A missing manager is only logged with a stack trace. Every later use is null-safe, so
        // the screen still opens but cannot submit.
        fileActionHelper = FileActionManager.getById(getSessionKey())
        if (fileActionHelper == null) {
            Logger2.logStackTrace(
                java.lang.Exception("config:" + config + " \n " + "savedInstanceState == null:" + (savedInstanceState == null) + " \n " + ""),
            )
        }
        fileActionHelper?.addSelectable(this, this)
        fileActionHelper?.notifyListeners()

        VideoInfoReader.getInstance().init()
        setContentView(R.layout.picture_selector)

        val config: FileActionConfig? = fileActionHelper?.config
        // Mode 4 uses the layout's own bottomAction and tvOriginal. Other modes use
        // fileSelectActionView, which is registered as a manager listener and supplies its own
        // tvOriginal. validateSelection reads whichever checkbox is stored here.
        if (config?.mode == 4) {
            bottomAction.visibility = View.VISIBLE
            fileSelectActionView.visibility = View.GONE
            originalCheckBox = tvOriginal
        } else {
            bottomAction.visibility = View.GONE
            fileSelectActionView.visibility = View.VISIBLE
            fileActionHelper?.addListener(fileSelectActionView)

            originalCheckBox = fileSelectActionView.findViewById(R.id.tvOriginal)
        }

        initViews(savedInstanceState)

        // This path does not install a submit listener, so the outcome depends on whatever
        // listener the manager already holds.
        bottomAction.click {
            val selectedMedia = adapter?.selectedMedia ?: ArrayList()
            if (!validateSelection(selectedMedia)) return@click
            fileActionHelper?.submit(this@PictureSelectorActivity)
        }

        if (showOriginal) {
            originalCheckBox?.visibility = View.VISIBLE
            tvSum.visibility = View.GONE
        }

        (fileSelectActionView as FileSelectActionView).setListener(object : FileSelectActionView.ConfirmListener {
            // A result-setting listener is installed only when none exists. It closes over this
            // click's selection list, so the result comes from those LocalMedia objects, not from
            // the paths passed to onSubmit.
            override fun onConfirm() {
                val selectedMedia = adapter?.selectedMedia ?: ArrayList()
                if (!validateSelection(selectedMedia)) return
                if (fileActionHelper?.getSubmitListener() == null) {
                    fileActionHelper?.setSubmitListener(object : FileActionManager.SubmitListener {
                        override fun onSubmit(
                            paths: ArrayList<String>,
                            describers: ArrayList<FileDescriber>,
                        ) {
                            val result = MediaSelector.buildResult(selectedMedia)
                            setResult(RESULT_OK, result)
                            finishSelection()
                        }
                    })
                }
                fileActionHelper?.submit(this@PictureSelectorActivity)
            }
        })
    }

    override fun onDestroy() {
        // The loader is cancelled first so a late folder callback does not touch a destroyed
        // screen. The selectable is unregistered last.
        folderLoader?.cancel()
        super.onDestroy()
        fileActionHelper?.removeSelectable(this, this)
    }

    /**
     * Returns false, after a tip or toast, on an empty selection, an unmet per-type minimum or any
     * video that fails the length or readability checks. As a side effect it writes compression
     * flags on images and duration, thumbnail and size on videos.
     */
    private fun validateSelection(selection: List<LocalMedia>): Boolean {
        if (selection.isEmpty()) {
            showTip(getString(R.string.empty_selection))
            return false
        }

        // 校验最小可选数
        val typeKeyBuckets: MutableMap<Int, MutableList<LocalMedia>> = LinkedHashMap()
        // Items are bucketed by type key in first-seen order. Bucket 1 is treated as images and
        // bucket 2 as videos below.
        for (media in selection) {
            val typeKey = MediaTypeUtils.getTypeKey(media.pictureType)
            var list = typeKeyBuckets[typeKey]
            if (list == null) {
                list = ArrayList()
            }
            // The list is stored back on every pass, so a bucket created for the first item of a
            // type is kept.
            list.add(media)
            typeKeyBuckets[typeKey] = list
        }
        if (minSelectNums.size > 0) {
            for ((key, value) in minSelectNums) {
                val type = key
                val minSelectNum = value
                val mediaList = typeKeyBuckets[type]
                // A type with no selected items counts as 0, so only a configured minimum above
                // zero fails for it.
                val carrySize = mediaList?.size ?: 0
                if (carrySize < minSelectNum) {
                    // The tip is formatted with the count actually selected, carrySize, not with
                    // the configured minimum.
                    var name: String = if (MediaTypeUtils.isImageKey(type))
                        getString(R.string.picture_min_img_num, carrySize.toString())
                    else
                        getString(R.string.picture_min_video_num, carrySize.toString())
                    showTip(name)
                    return false
                }
            }
        }

        //图片原图
        typeKeyBuckets[1]?.forEach { it.isCompressed = originalCheckBox?.isChecked ?: false }

        // 校验视频先
        val videoList = typeKeyBuckets[2]
        if (videoList != null) {
            var validVideoCount = 0
            for (media in videoList) {
                // A duration of 0 is read from the file and written back onto the item, so
                // isVideoWithinLimit sees a real value.
                if (media.duration == 0L) {
                    val duration = VideoInfoReader.getInstance().getVideoDuration(media.path)
                    media.duration = duration
                }
                // Videos rejected here are not counted. Their toast comes from isVideoWithinLimit,
                // and the size check below then fails.
                if (isVideoWithinLimit(media)) {
                    //更新视频信息
                    val extraInfo = VideoInfoReader.getInstance().readInfo(media.path)
                    if (extraInfo == null) {
                        ToastHelper.ToastUtils.show(R.string.video_broken)
                        // -1 can never equal a list size, so one unreadable video fails the whole
                        // selection.
                        validVideoCount = -1
                        break
                    }
                    validVideoCount++
                    media.thumbnail = extraInfo.thumbnail
                    media.width = extraInfo.width
                    media.height = extraInfo.height
                }
            }
            // For example, three videos with the second over the limit give a count of 2, which is
            // not 3, so the selection is rejected.
            if (validVideoCount != videoList.size) {
                return false
            }
        }

        return true
    }

    /**
     * Open so subclasses can bind to another manager. The same key is also passed to
     * SmallBagActivity.
     */
    open fun getSessionKey(): Int {
        return config.sessionKey
    }

    private fun initViews(savedInstanceState: Bundle?) {
        titleView.showBackBtn().setBackBtnOnClick { finish() }
        titleView.getRightTextBtn().visibility = if (config.isEnableDirectory) View.VISIBLE else View.GONE
        titleView.setRightTextBtn(if (config.isEnableSmallBag) getString(R.string.small_bag) else "") {
            SmallBagActivity.start(this, getSessionKey(), 8)
        }

        titleView.getRightTextBtn().visibility = if (config.isEnableSmallBag) View.VISIBLE else View.GONE

        // The popup anchors to the title, which starts as the upload-video or image label
        // depending on config.mimeType.
        titleView.getMiddleTitle().text = resources.getString(if (MediaTypeUtils.isVideoKey(config.mimeType)) R.string.upload_video else R.string.xiao_image)
        folderPopup = FolderPopupWindow(this, mediaType)
        folderPopup?.attachTo(titleView.getMiddleTitle())
        folderPopup?.setListener(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                spanCount, ContentUtils.dpToPx(this, 3f), false,
            ),
        )
        recyclerView.layoutManager = GridLayoutManager(this, spanCount)
        folderLoader = FolderLoader(this, mediaType, folderFilter, loaderId)
        // If the folder callback arrives before the adapter below exists, it skips setImages and
        // leaves the grid empty.
        loadMedia()
        tvEmpty.setText(R.string.no_image)
        tvEmpty?.also {
            setEmptyHint(it)
        }

        // Restored selection replaces restoredMedia only after process recreation. Otherwise the
        // inherited value is passed to the adapter.
        if (savedInstanceState != null) restoredMedia = MediaSelector.restore(savedInstanceState)
        adapter = MediaAdapter(this, config)
        adapter?.setListener(this)
        adapter?.setSelectedMedia(restoredMedia)
        recyclerView.adapter = adapter

        val currentName = titleView.getMiddleTitle().text.toString().trim { it <= ' ' }
        // Narrows the inherited showCamera flag using the current title text. onFolderChanged
        // later reads this narrowed value.
        if (showCamera) showCamera = isCameraRollFolder(currentName)
    }

    private fun isCameraRollFolder(folderName: String): Boolean {
        // && binds tighter than ||, so the emptiness test guards only the first contains. Any
        // title holding "CameraRoll", the all-audio label or "All audio" also returns true.
        return !TextUtils.isEmpty(folderName) && folderName.contains(getString(R.string.camera_roll)) || folderName.contains("CameraRoll") || folderName.contains(getString(R.string.all_audio)) || folderName.contains(
            "All audio"
        )
    }

    private fun setEmptyHint(emptyTextView: TextView) {
        val emptyStatement = emptyTextView.text.toString()
        val statement = emptyStatement.trim { it <= ' ' }
        val title = emptyTextView.context.getString(R.string.picture_empty_title)
        val spaceText = "$title$statement"
        val spannable: Spannable = SpannableString(spaceText)
        // Only the statement after the title is shrunk to 80%. With a 5-character title and "No
        // image", the span covers 5 to 13.
        spannable.setSpan(RelativeSizeSpan(0.8f), title.length, spaceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        emptyTextView.text = spannable
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (adapter != null) {
            val selected = adapter?.selectedMedia ?: ArrayList()
            // Saved from the adapter's selection, which MediaSelector.restore reads back in
            // initViews.
            MediaSelector.save(outState, selected)
        }
    }

    private fun loadMedia() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE
        folderLoader?.loadFolders(config.isMultiFormat, object : FolderLoader.FolderLoadListener {
            override fun onFoldersLoaded(folders: List<LocalMediaFolder?>?) {
                // A null folder list throws here. An empty list skips straight to updating the
                // adapter.
                if (folders!!.isNotEmpty()) {
                    val firstFolder = folders[0]
                    firstFolder!!.isChecked = true
                    val mediaItems = firstFolder.images
                    val it: MutableIterator<LocalMedia?> = mediaItems!!.iterator()
                    while (it.hasNext()) {
                        val media: LocalMedia? = it.next()
                        // 时长为0的视频直接过滤不显示
                        if (media!!.mimeType == 2 && media.duration <= 0) {
                            it.remove()
                        }
                    }
                    // The new list replaces the current one only if it is at least as large. With
                    // 50 items shown and a reload of 48, both the grid and the popup folders keep
                    // the old data.
                    if (mediaItems.size >= (selectedMedia?.size ?: 0)) {
                        selectedMedia = mediaItems
                        folderPopup?.setFolders(folders)
                    }
                }
                if (adapter != null) {
                    if (selectedMedia == null) {
                        selectedMedia = ArrayList()
                    }
                    adapter?.setImages(selectedMedia)
                    // INVISIBLE rather than GONE keeps the hint's layout space when items exist.
                    tvEmpty!!.visibility = if (selectedMedia != null && selectedMedia!!.isEmpty()) View.VISIBLE else View.INVISIBLE
                }
                progressBar?.visibility = View.GONE
            }
        })
    }

    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        val hitId = v.id
        if (hitId == R.id.picture_album_back) {
            // Back first closes an open folder popup, and only a second press finishes selection.
            if (folderPopup?.isShowing ?: false) {
                folderPopup?.dismiss()
            } else {
                finishSelection()
            }
        }
    }

    override fun onFolderChanged(folderName: String, images: List<LocalMedia>) {
        // This local shadows the field, so the inherited flag is never changed here. Each folder
        // switch re-derives the camera cell from it and the folder name.
        val showCamera = showCamera && isCameraRollFolder(folderName)
        adapter?.setShowCamera(showCamera)
        titleView.getMiddleTitle().text = folderName
        adapter?.setImages(images)

        folderPopup?.dismiss()
    }

    override fun onImagesSelected(selectImages: List<LocalMedia>) {

    }

    override fun getMaxCount(): Int {
        return 8
    }


    override fun openCamera() {
        // The delegate returns the captured file through onPhotoReady. Its result arrives via the
        // onActivityResult forwarding at the bottom.
        cameraDelegate.launch(this)
    }

    override fun onPhotoReady(file: File) {
        val options = BitmapFactory.Options()
        // Decoding bounds only reads the header to get outMimeType without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        val mimeType = options.outMimeType
        MediaScannerConnection.scanFile(
            this,
            arrayOf(file.absolutePath),
            arrayOf(mimeType)
        ) { _: String?, _: Uri? -> runOnUiThread { loadMedia() } }
    }

    override fun openVideo(media: LocalMedia, position: Int) {
        // Only video-type items open the player. Taps on other items do nothing here.
        if (MediaTypeUtils.isVideoKey(MediaTypeUtils.getTypeKey(media.pictureType))) {
            val intent = Intent(this, VideoPlayActivity::class.java).apply {
                putExtra("KEY_PATH", media.path)
                putExtra("KEY_SHOWMORE", false)
            }
            startActivity(intent)
        }
    }

    override fun onMediaChecked(media: LocalMedia, isChecked: Boolean, position: Int) {
        // Each check or uncheck is mirrored into the manager by path, which is the state a
        // bottomAction submit relies on.
        fileActionHelper?.updatePath(media.path, isChecked)
    }

    /**
     * Rejects only when the file is over 300 MiB and also longer than the limit; either alone
     * passes. A 400 MB, 700 s clip with a 600 s limit fails with "10", while a 200 MB two-hour
     * clip passes. Any exception, such as a null path, returns false without a toast.
     */
    private fun isVideoWithinLimit(media: LocalMedia): Boolean {
        return try {
            val duration = media.duration.toFloat()
            if (File(media.path)
                    .length()
                    .toFloat() > 300f * 1024 * 1024 && duration > maxVideoSeconds * 1000
            ) {
                ToastHelper.ToastUtils.show(
                    String.format(getString(R.string.video_max_tips), maxVideoSeconds / 60),
                )
                false
            } else {
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super so the camera delegate can pick up its own capture result.
        cameraDelegate.onActivityResult(requestCode, resultCode, data)
    }
}
