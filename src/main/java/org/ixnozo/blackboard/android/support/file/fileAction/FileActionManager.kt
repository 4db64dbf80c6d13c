/*
 * Tracks one file-selection session and turns it into an upload, a download or a listener
 * callback. Screens add chosen local paths, existing describers and upload requests through the
 * synchronized update methods. In mode 2, each change pushes the item count and KB size to weakly
 * held ActionListeners. Each instance has a process-wide id and stays in a static registry from
 * register (called by launch) until finishAll, which also finishes the screens recorded by
 * addSelectable. submit branches on config.autoDone and config.mode, prepares requests one by one
 * before uploading, and reports results through the listener fields as callbacks arrive.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.Callback
import com.ixravel.commons.Logger2
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.core.socket.NetworkState
import com.ixravel.logic.facade.FileManagerFacade
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.model.media.FileDescriber
import org.json.JSONException
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemCallback
import org.ixnozo.blackboard.android.support.download.FileDownloader
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.file.filechooser.FileChooseActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.video.compress.VideoCompressor
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.io.File
import java.lang.ref.WeakReference

/**
 * 文件动作管理器
 */
class FileActionManager(
    val config: FileActionConfig,
    val maxCount: Int = 30
) {

    /**
     * The callbacks below are used by submit and by its upload and download callbacks. Each one is
     * optional and is skipped when null. They are read at the moment an event fires, not when
     * submit starts.
     */
    private var submitListener: SubmitListener? = null
    private var changeListener: ChangeListener? = null
    private var fileChosenListener: FileChosenListener? = null
    private var confirmListener: ConfirmListener? = null
    private var finishListener: Runnable? = null
    private var describerConfirmListener: DescriberConfirmListener? = null
    /**
     * When non-null, this replaces the default limit text in showLimitTip.
     */
    private var tipMessage: String? = null
    /**
     * Must be set before submit in mode 16, which throws IllegalArgumentException when it is null.
     */
    private var confirmDescriber: ConfirmWithDescriber? = null

    /**
     * Screens recorded through addSelectable, paired by position with selectables; finishAll
     * finishes them newest first.
     */
    private val activities = ArrayList<Activity>()
    private val selectables = ArrayList<SelectUploadable>()
    /**
     * Only weak references are held, so the manager does not keep a listener alive; cleared
     * entries are passed over in notifyListeners.
     */
    private val listeners = ArrayList<WeakReference<ActionListener>>()
    /**
     * In mode 16, each add empties the list first and returns true, even for a repeated describer.
     * In other modes, a describer equal to one already present is rejected with false. Example:
     * adding A then B in mode 16 leaves [B].
     */
    val fileDescribers: ArrayList<FileDescriber> = object : ArrayList<FileDescriber>() {
        override fun add(element: FileDescriber): Boolean {
            // 该模式下只允许选择一个
            return if (config.mode == 16) {
                clear()
                super.add(element)
            } else if (!contains(element)) {
                super.add(element)
            } else false
        }
    }
    /**
     * Adding a request equal to one already held returns false and changes nothing.
     */
    private val mediaFileRequests = MediaRequestList()
    /**
     * In mode 2, paths accumulate and an equal path is rejected. In every other mode, each add
     * clears the list first, so at most one path is held. Example: adding "/a" then "/b" in mode 4
     * leaves ["/b"].
     */
    val paths: ArrayList<String> = object : ArrayList<String>() {
        override fun add(element: String): Boolean {
            // 根据当前模式，如果是单选，则需要清空之前选择的内容再进行添加
            return if (config.mode == 2) {
                if (!contains(element)) super.add(element) else false
            } else {
                clear()
                super.add(element)
            }
        }
    }

    /**
     * Unique per instance within the process; it is the registry key used by register and getById,
     * and launch passes it to the screen it starts.
     */
    private var id = nextId++

    private var maxSize = (50 * 1024 * 1024).toLong()


    fun setSubmitListener(submitListener: SubmitListener?) {
        this.submitListener = submitListener
    }

    fun getSubmitListener(): SubmitListener? {
        return submitListener
    }

    fun setChangeListener(changeListener: ChangeListener?) {
        this.changeListener = changeListener
    }

    fun getChangeListener(): ChangeListener? {
        return changeListener
    }

    fun setFileChosenListener(fileChosenListener: FileChosenListener?) {
        this.fileChosenListener = fileChosenListener
    }

    fun getFileChosenListener(): FileChosenListener? {
        return fileChosenListener
    }

    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    fun getConfirmListener(): ConfirmListener? {
        return confirmListener
    }

    fun setFinishListener(finishListener: Runnable?) {
        this.finishListener = finishListener
    }

    fun getFinishListener(): Runnable? {
        return finishListener
    }

    fun setDescriberConfirmListener(listener: DescriberConfirmListener?) {
        this.describerConfirmListener = listener
    }

    fun getId(): Int {
        return id
    }

    fun setTipMessage(tipMessage: String?) {
        this.tipMessage = tipMessage
    }

    fun setConfirmDescriber(confirmDescriber: ConfirmWithDescriber?) {
        this.confirmDescriber = confirmDescriber
    }

    /**
     * 注册管理器
     */
    fun register() {
        // The registry holds this instance strongly, so it stays reachable until finishAll removes
        // it.
        instances[id] = this
    }

    /**
     * Registers before starting any screen, so getById(id) already returns this manager when that
     * screen runs. Mode 2 opens the file chooser with volume, mode 1 picks one of two screens by
     * whether storage is PRIVATE, and any other mode only registers.
     */
    fun launch(from: Activity, volume: Int = 0) {
        register()
        when (config.mode) {
            2 -> {
                FileChooseActivity.startChooser(from, id, volume)
            }

            1 -> if (config.storageType === FileDescriber.StorageType.PRIVATE) {
                SmallBagActivity.start(from, id)
            } else {
                ClassShareActivity.start(from, id)
            }

            else -> {}
        }
    }

    /**
     * Finishes the recorded screens in reverse order of addition, drops selectables and weak
     * listeners, and unregisters the id; the selected paths, describers and requests are left
     * untouched.
     */
    fun finishAll() {
        for (i in activities.indices.reversed()) {
            activities[i ].finish()
        }
        selectables.clear()
        listeners.clear()
        instances.remove(id)
    }

    @Synchronized
    fun addSelectable(activity: Activity, selectUploadAble: SelectUploadable) {
        // Activity and selectable are appended as a pair so removeSelectable can take them out
        // together.
        activities.add(activity)
        selectables.add(selectUploadAble)
    }

    @Synchronized
    fun removeSelectable(activity: Activity, selectUploadAble: SelectUploadable): Boolean {
        // With && the selectable is removed only when the activity was found and removed, and true
        // comes back only if both removals succeeded.
        return activities.remove(activity) && selectables.remove(selectUploadAble)
    }

    @Synchronized
    fun updateDescriber(describer: FileDescriber, selected: Boolean): Boolean {
        if (selected) {
            val add = fileDescribers.add(describer)
            refreshIfSingle()
            return add
        } else {
            val remove = fileDescribers.remove(describer)
            refreshIfSingle()
            return remove
        }
    }

    @Synchronized
    fun updatePath(path: String, selected: Boolean): Boolean {
        if (selected) {
            val add = paths.add(path)
            refreshIfSingle()
            return add
        } else {
            val remove = paths.remove(path)
            refreshIfSingle()
            return remove
        }
    }

    @Synchronized
    fun updateRequest(request: MediaFileRequest, selected: Boolean): Boolean {
        return if (selected) {
            val add = mediaFileRequests.add(request)
            refreshIfSingle()
            add
        } else {
            val remove = mediaFileRequests.remove(request)
            refreshIfSingle()
            remove
        }
    }

    /**
     * Listeners are only registered in mode 2, so only that mode pushes a refresh on each
     * selection change.
     */
    private fun refreshIfSingle() {
        if (config.mode == 2) {
            notifyListeners()
        }
    }

    /**
     * Empties requests and describers, then notifies listeners whatever the mode.
     */
    fun clearAll() {
        mediaFileRequests.clear()
        fileDescribers.clear()
        notifyListeners()
    }

    fun addListener(listener: ActionListener) {
        // Outside mode 2 the listener is silently ignored, and because only a weak reference is
        // kept, the caller must hold the listener itself for it to keep receiving updates.
        if (config.mode == 2) {
            listeners.add(WeakReference(listener))
        }
    }

    fun notifyListeners() {
        // Count and size are computed once and sent to every live listener. A listener that is a
        // View is made visible first, and an exception from one listener is logged without
        // stopping the rest.
        val count = countItems()
        val size = getSelectKBSize()
        for (weak in listeners) {
            try {
                val f = weak.get()
                if (f is View) {
                    f.visibility = View.VISIBLE
                }
                f?.onChanged(this, count, size)
            } catch (ex: Exception) {
                Logger2.logStackTrace(ex)
            }
        }
    }

    private fun countItems(): Int {
        // Total of all three selection lists; canAddMore compares this against maxCount.
        return mediaFileRequests.size + fileDescribers.size + paths.size
    }

    /**
     * Describer and request sizes are added as they are. Each local path adds its file length in
     * KB, rounded down but at least 1. Example: a 500-byte file adds 1, a 3000-byte file adds 2,
     * and a missing file, whose length is 0, adds 1.
     */
    private fun getSelectKBSize(): Int {
        var total = 0
        for (item in fileDescribers) {
            total += item.size
        }
        for (item in mediaFileRequests) {
            total += item.size.toInt()
        }
        for (path in paths) {
            var size = (File(path).length() / 1024).toInt()
            if (size <= 0) {
                size = 1
            }
            total += size
        }
        return total
    }

    fun getFormattedSize(): CharSequence {
        return ContentUtils.formatFileSize(getSelectKBSize().toLong())
    }

    /**
     * Strict comparison: with maxCount 30, 29 items allow one more and 30 do not.
     */
    fun canAddMore(): Boolean {
        return countItems() < maxCount
    }

    /**
     * 进行文件选择完成提交
     */
    fun submit(activity: Activity): Action {
        // 如果没有选择任何文件，直接进行提示并结束
        if (fileDescribers.isEmpty() && mediaFileRequests.isEmpty() && paths.isEmpty()) {
            showEmptyTip()
            return NoneCompletion
        }
        // One-slot holder shared with the progress callback, which is built before the upload's
        // Action exists; the slot is filled once subscribe returns.
        val uploadDone = arrayOfNulls<Action>(1)
        // 如果当前是手动提交模式，则开始提交
        if (!config.autoDone) {
            submitListener?.onSubmit(paths, fileDescribers)
            return WaitCompletion
        }
        when (config.mode) {
            // 上传所选的全部文件
            2, 32, 64 -> {
                // Local paths become upload requests; the request list drops any that equals one
                // already held, so submitting again does not duplicate them.
                val requests = ContentUtils.mapList(
                    paths
                ) { input: String -> ContentUtils.toMediaFileRequest(config, input) }
                if (requests != null && requests.isNotEmpty()) {
                    for (request in requests) {
                        mediaFileRequests.add(request)
                    }
                }
                val progressController = ProgressController<List<FileDescriber>>(
                    activity,
                    UploadDoneCallback(uploadDone)
                )
                // Reports 0.03 progress before cover generation, compression and the server upload
                // begin.
                progressController.updateProgress(WithProgress<List<FileDescriber>>(0.03.toDouble()))
                // Every request and describer is stamped with the target classroom, folder and
                // storage type before anything is sent.
                for (request in mediaFileRequests) {
                    request.setClassroomId(config.classroomId)
                    request.setParentDirectory(config.entryFoldId)
                    request.setStorageType(config.storageType)
                }
                for (describer in fileDescribers) {
                    describer.setClassroomId(config.classroomId)
                    describer.setParentDirectory(config.entryFoldId)
                    describer.setStorageType(config.storageType)
                }
                // The ArrayList iterator is fail-fast, so nothing may be added to
                // mediaFileRequests until uploadNext reaches done.
                val iterator = mediaFileRequests.iterator()
                uploadNext(activity, iterator, Runnable {
                    // Runs once every request is prepared: uploads all requests and describers
                    // together, passing the storage type name or null.
                    uploadDone[0] = FileManagerFacade.getInstance().uploadMediaFiles(
                        mediaFileRequests,
                        fileDescribers,
                        if (config.storageType != null) config.storageType!!.name else null
                    ).subscribe(
                        object : ValueListener.ValueListenerBase<WithProgress<List<FileDescriber>>>() {
                            fun handleResult(value: WithProgress<List<FileDescriber>>) {
                                progressController.updateProgress(value)
                                // Values carrying only progress have null data. Non-null data
                                // marks the finished upload: the change listener gets the results,
                                // mode 2 closes its screens, then the finish listener runs.
                                val data: List<FileDescriber>? = value.data
                                if (data != null) {
                                    changeListener?.onChange(data)
                                    if (config.mode == 2) {
                                        finishAll()
                                    }
                                    finishListener?.run()
                                }
                            }

                            override fun onValue(value: WithProgress<List<FileDescriber>>) {
                                handleResult(value)
                            }

                            override fun onError(e: Throwable) {
                                Logger2.logStackTrace(e)
                                progressController.onError(e)
                                ToastHelper.show(R.string.file_upload_error)
                            }
                        })
                })
                return SkipCompletion
            }

            // 单个文件：上传本地文件或直接确认已有文件
            128 -> {
                // Applies only when one item is allowed and exactly one local path is selected.
                if (maxCount == 1 && paths.size == 1) {
                    val progressController = ProgressController<String>(
                        activity,
                        UploadFailCallback(
                            uploadDone
                        )
                    )
                    // On TYPE_DATA, upload starts only after the user confirms the traffic
                    // reminder, and cancel just dismisses it. The cast requires activity to be a
                    // FragmentActivity, or a ClassCastException is thrown.
                    if (ContentUtils.getNetworkState(activity) == NetworkState.TYPE_DATA) {
                        CommonDialogService.peekInstance().createDialog(activity).setTitle(
                            R.string.tips_title
                        ).setMessage(R.string.traffic_reminder).setNegativeButton(
                            R.string.dialog_cancel, NoNetworkDialogCallback()
                        ).setPositiveButton(
                            R.string.dialog_confirm,
                            object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    dialog.dismiss()
                                    uploadFile(uploadDone, progressController)
                                }
                            }).show((activity as FragmentActivity).supportFragmentManager,
                            "NoNetworkDialog"
                        )
                    } else {
                        uploadFile(uploadDone, progressController)
                    }
                }
                // Checked independently of the path block: a single selected describer needs no
                // upload and is confirmed with its own url after the screens are finished.
                if (maxCount == 1 && fileDescribers.size == 1) {
                    finishAll()
                    confirmListener?.onConfirm(null, fileDescribers[0], fileDescribers[0].url)
                }
            }

            // 单个文件：本地文件直接回调，已有文件先下载
            4 -> {
                // Handles only maxCount 1; a local path takes precedence over a describer when
                // both are selected.
                if (maxCount == 1) {
                    if (paths.size == 1) {
                        fileChosenListener?.onFileChosen(paths[0], null, File(paths[0]))
                        return DoneCompletion
                    } else if (fileDescribers.size == 1) {
                        downloadDescriber(activity)
                    }
                }
            }

            16 -> if (confirmDescriber == null) {
                throw IllegalArgumentException("You have not set the value of ConfirmWithDescriber")
            } else {
                // Screens are finished and the manager unregistered before the listener is called.
                finishAll()
                describerConfirmListener?.onDescriberConfirm(confirmDescriber!!)
            }

            else -> {}
        }
        // Reached by every branch that did not return early, including modes with no case.
        return SkipCompletion
    }

    /**
     * Uploads paths[0], so paths must not be empty. On a result, screens are finished before
     * confirmListener gets the local path and the uploaded result. On an error, the controller is
     * told, the screens are finished and a toast is shown.
     */
    private fun uploadFile(uploadDone: Array<Action?>, progressController: ProgressController<String>) {
        progressController.updateProgress(WithProgress<String>(0.03.toDouble()))
        uploadDone[0] = Uploader.uploadFile(MediaType.FILE, paths[0])
            .subscribe(
                object : ValueListener.ValueListenerBase<WithProgress<String>>() {
                    fun handleValue(value: WithProgress<String>) {
                        progressController.updateProgress(value)
                        val data = value.data
                        if (data != null) {
                            finishAll()
                            confirmListener?.onConfirm(paths[0], null, data)
                        }
                    }

                    override fun onValue(value: WithProgress<String>) {
                        handleValue(value)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        progressController.onError(e)
                        finishAll()
                        ToastHelper.show(R.string.file_upload_error)
                    }
                })
    }

    /**
     * Without network, it toasts and returns without calling any listener. The file name is the
     * md5 of the url plus the url's extension, so one url always maps to the same path, e.g. a url
     * ending in clip.mp4 becomes the md5 followed by .mp4. Audio goes to the audio download dir;
     * every other type goes to the video record dir.
     */
    private fun downloadDescriber(activity: Activity) {
        val describer = fileDescribers[0]
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.show(R.string.network_unavailable)
            return
        }
        val destination: File
        if (describer.mediaType == FileDescriber.MediaType.AUDIO) {
            destination = File(BlackboardFileUtils.getInstance().audioDownloadDir,
                ContentUtils.md5(
                    describer.url
                ) +
                        "." + VideoUrlUtils.getFileExtension(describer.url))
        } else {
            destination = File(BlackboardFileUtils.getInstance().videoRecordDir,
                ContentUtils.md5(
                    describer.url
                ) +
                        "." + FileUtil.getExtension(describer.url))
        }
        FileDownloader(activity).download(
            describer.url,
            destination,
            object : FileDownloader.DownloadCallback {
                // Only a successful download reaches the listener, with the describer and the file
                // but no path.
                override fun onDownloaded(file: File) {
                    fileChosenListener?.onFileChosen(null, describer, file)
                }
            })
    }

    /**
     * Recursive walk over the requests. A local video, meaning a url starting with "/", that has
     * no cover first gets a cached JPEG cover, then is compressed and switched to the compressed
     * path before the next request is taken. Any other request is passed over immediately. done
     * runs once, when the iterator is exhausted.
     */
    private fun uploadNext(
        activity: Activity, iterator: Iterator<MediaFileRequest>,
        done: Runnable?
    ) {
        if (!iterator.hasNext()) {
            done?.run()
            return
        }
        val next = iterator.next()
        if (next.getMediaType() === MediaType.VIDEO && next.getUrl().startsWith("/") && next.getCoverUrl() == null) {
            ContentUtils.cacheBitmapAsJpeg(next.getUrl(), object : ItemCallback<String?> {
                override fun accept(item: String?) {
                    next.setCoverUrl(item)
                    VideoCompressor.compressVideo(activity, next.getUrl(), object: Callback<String> {
                        fun handleCompressed(path: String) {
                            next.setUrl(path)
                            uploadNext(activity, iterator, done)
                        }

                        override fun execute(value: String) {
                            handleCompressed(value)
                        }
                    })
                }
            })
            return
        }
        uploadNext(activity, iterator, done)
    }

    fun showLimitTip() {
        // tipMessage, when set, replaces the default text that includes maxCount.
        ToastHelper.show(
            if (tipMessage != null) tipMessage!! else DensityUtils.getString(
                R.string.selected_number_reach_top, maxCount
            )
        )
    }

    private fun showEmptyTip() {
        ToastHelper.show(R.string.empty_selection)
    }

    /**
     * Full when used KB reaches or exceeds the total, e.g. 1024 of 1024, which shows a toast and
     * returns true; a null storageSize counts as not full.
     */
    fun checkStorageFull(): Boolean {
        val status = config.storageSize
        if (status != null && status.totalKb <= status.usedKb) {
            ToastHelper.show(R.string.bag_max_capacity_tips)
            return true
        }
        return false
    }

    interface SelectUploadable {
        /** The upload's sort; screens that choose none upload under 0, INTENT_SORT's default. */
        val sortType: Int get() = 0
    }

    /**
     * Receives the selection count and the KB total from getSelectKBSize.
     */
    interface ActionListener {
        fun onChanged(manager: FileActionManager, count: Int, size: Int)
    }

    interface SubmitListener {
        @Throws(JSONException::class)
        fun onSubmit(paths: ArrayList<String>, describers: ArrayList<FileDescriber>)
    }

    interface ChangeListener {
        fun onChange(describers: List<FileDescriber>)
    }

    interface FileChosenListener {
        fun onFileChosen(path: String?, describer: FileDescriber?, file: File)
    }

    fun interface ConfirmListener {
        fun onConfirm(path: String?, describer: FileDescriber?, url: String)
    }

    interface DescriberConfirmListener {
        fun onDescriberConfirm(describer: ConfirmWithDescriber)
    }

    companion object {
        /**
         * Incremented on every construction to give each manager its id; it is never reset.
         */
        private var nextId = 0

        /**
         * Filled by register and emptied per id by finishAll; getById returns null for an id never
         * registered or already finished.
         */
        private val instances = SparseArray<FileActionManager>()

        fun getById(id: Int): FileActionManager? {
            return instances[id]
        }

        /**
         * 创建文件动作管理器
         *
         * @param config 文件选择配置
         * @return 管理器实例
         */
        fun create(config: FileActionConfig): FileActionManager {
            // Always uses the default maxCount of 30.
            return FileActionManager(config)
        }
    }
}
