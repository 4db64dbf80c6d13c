/*
 * Bridges Weex JavaScript calls to native file and media features: opening documents, saving or
 * fetching Base64 images, picking files, and capturing or selecting photos and videos. Picker
 * flows start an activity or a FileActionManager session and answer later. For selectImage,
 * selectAlbum and openCamera, onActivityResult turns the returned media into Image and Video
 * lists, compresses local videos one at a time, and uploads them with a progress dialog.
 * callback() then replies through the shared jsCallback field. isSelectFile and progressDialog are
 * also shared across these steps, so only one such flow should be pending at a time.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.Callback
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.XpUploadFacade
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.media.FileDescriber
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.xp.activity.CaptureActivity
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.SmallBagActivity
import org.ixnozo.blackboard.android.support.file.filechooser.FileChooseActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.media.selector.MediaSelector
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import org.ixnozo.blackboard.android.support.video.compress.VideoCompressor
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileOpenUtils

/**
 * 文件选择器
 */
class WXFileBrowseModule : WXModule() {
    /**
     * Request codes passed to MediaSelector and CaptureActivity and matched again in
     * onActivityResult to tell the picker result from the camera result.
     */
    companion object {
        const val KEY_WX_CODE = 30001
        const val KEY_OPEN_CAMERA = 30002
    }
    /**
     * Set only by selectAlbum and cleared in callback(); while true, a multi-select result is
     * wrapped as code "200" with a data object instead of code "1" with top-level arrays.
     */
    private var isSelectFile = false
    /**
     * Holds the dialog from the latest uploadImages call; selectImage dismisses it if it is still
     * showing, and callback() sets it to 100 and dismisses it after a short delay.
     */
    private var progressDialog: CircleProgressDialog? = null
    /**
     * Kept as a field, so a camera result whose intent is null reuses the file from an earlier
     * capture if there is one.
     */
    private var file: File? = null
    /**
     * Set by selectImage and openCamera and read later by callback() and onError; a new call
     * replaces any callback still pending.
     */
    private var jsCallback: JSCallback? = null

    /**
     * Maps the JSON fields into a MessageAttachment, with the url stored as the id and the size
     * kept as a string in attrs, then opens it without a share option; any failure is only logged
     * and nothing is returned to JS.
     */
    @JSMethod
    fun openDocument(params: String) {
        try {
            val json = JSONObject(params)
            val url = SafeJson.optStringOrEmpty(json, "url")
            val name = SafeJson.optStringOrEmpty(json, "name")
            val size = SafeJson.optStringOrEmpty(json, "size")
            val type = SafeJson.optStringOrEmpty(json, "type")
            val mattachment = MessageAttachment().apply {
                this.attrs = hashMapOf<String, String>("size" to size)
                this.id = url
                this.mimeType = type
                this.name = name
            }
            // A hard cast: if the context is not a BaseActivity, the ClassCastException is caught
            // below and only logged.
            val activity = mWXSDKInstance.context as BaseActivity
            FileOpenChooserActivity.startWithNoShare(activity, mattachment, false)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    /**
     * 保存base64的图片到本地
     */
    @JSMethod(uiThread = false)
    fun saveImageWithBase64String(base64Data: String, jsCallback: JSCallback) {
        val result = JSONObject()
        try {
            // Expects a data URL and keeps the text after the first comma, e.g.
            // "data:image/png;base64,AAAA" gives "AAAA"; input without a comma throws and is
            // answered with code "0" by the catch.
            val pic = base64Data.split(",")[1]
            val pictureByte = Base64.decode(pic, Base64.DEFAULT)

            // The bytes are decoded before the permission request, but the Bitmap is built and
            // written only once write permission is granted.
            PermissionsUtil.requestPermissions(
                MainApplication.instance,
                object : PermissionCallback {
                    override fun onGranted(permission: Array<String>) {
                        val bitmap = BitmapFactory.decodeByteArray(pictureByte, 0, pictureByte.size)
                        val dir = BlackboardFileUtils.getInstance().getDownloadImageDir()
                        // The name comes from the current time in milliseconds, so every save
                        // makes a new file instead of overwriting an earlier one.
                        val fileName = "${System.currentTimeMillis()}.jpg"
                        val targetFile = File(dir, fileName)

                        val savedFile = BlackboardFileUtils.saveBitmap(bitmap, targetFile)
                        // Code "1" with the saved path is returned only when the file really
                        // exists after saving; otherwise the reply is code "0".
                        if (savedFile != null && savedFile.exists()) {
                            // The method runs off the UI thread (uiThread = false), so opening the
                            // saved file is posted to the UI thread.
                            ContentUtils.runOnUiThread {
                                FileOpenUtils.openFile(mWXSDKInstance.context, savedFile.absolutePath)
                            }
                            result.put("code", "1")
                            result.put("data", savedFile.path)

                        } else {
                            result.put("code", "0")
                        }
                        jsCallback.invoke(result.toString())
                    }

                    // A denial still answers JS with code "0", so the caller is not left waiting.
                    override fun onDenied(permission: Array<String>) {
                        ToastHelper.show(R.string.memtion_no_sd_camera)
                        result.put("code", "0")
                        jsCallback.invoke(result.toString())
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        } catch (e: Exception) {
            Logger2.logStackTrace(e)
            result.put("code", "0")
            jsCallback.invoke(result.toString())
        }
    }

    /**
     * 通过imageUrl获取base64Image
     */
    @JSMethod(uiThread = false)
    fun getImageBase64FromUrl(imgUrl: String, jsCallback: JSCallback) {
        val result = JSONObject()
        try {
            var url = URL(imgUrl)
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "GET"
                // Only the connect timeout is set, at 5 seconds.
                conn.connectTimeout = 5 * 1000
                val inStream = conn.inputStream
                // NO_WRAP yields one line of Base64 with no line breaks, so the string can be
                // placed directly in the JSON reply.
                val databaseStr = inStream.use { Base64.encodeToString(readInputStream(it), Base64.NO_WRAP) }
                result.put("code", 1)
                result.put("data", databaseStr)
            } finally {
                // Disconnects even when reading throws; the exception then reaches the outer
                // catch, which answers code 0.
                conn.disconnect()
            }
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
            result.put("code", 0)
        }
        // Reached on both success and failure, so JS always gets exactly one reply.
        jsCallback.invoke(result.toString())
    }

    @Throws(IOException::class)
    private fun readInputStream(inStream: InputStream): ByteArray {
        val outStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = 0
        while (len != -1) {
            len = inStream.read(buffer)
            if (len != -1) {
                outStream.write(buffer, 0, len)
            }
        }
        // Closes the stream itself, so callers need not close it again.
        inStream.close()
        return outStream.toByteArray()
    }

    /**
     * Starts the media picker with KEY_WX_CODE; the selection comes back in onActivityResult,
     * which compresses and uploads it before answering through the stored jsCallback.
     */
    @JSMethod
    fun selectImage(params: String, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        try {
            val maxCount = JSONObject(params)
            // maxCount defaults to 10, and imageCount defaults to that same maximum.
            val max = SafeJson.optInt(maxCount, "maxCount", 10)
            val compress: Boolean = SafeJson.optBoolean(maxCount, "showOriginal")
            val imageCount = SafeJson.optInt(maxCount, "imageCount", max)
            val videoCount = SafeJson.optInt(maxCount, "videoCount", -1)
            // A mimeType of -1 means the type is chosen from the counts: e.g. videoCount 3 with
            // imageCount 0 gives the video type, and the default videoCount of -1 falls through to
            // the image type.
            var mediaType = SafeJson.optInt(maxCount, "mimeType", -1)
            if (mediaType == -1) {
                mediaType = when {
                    videoCount > 0 && imageCount > 0 -> MediaTypeUtils.allMediaType()
                    videoCount > 0 && imageCount <= 0 -> MediaTypeUtils.videoType()
                    else -> MediaTypeUtils.imageType()
                }
            }
            // When no positive videoCount is given, videos are limited by the overall maximum
            // instead.
            val videoLimit = if (videoCount > 0) videoCount else max
            val config = FileActionConfig.Builder().setMode(2)
                .setAutoDone(false).build()
            // The manager is registered before the picker starts so that its id can be passed as
            // the picker's session id.
            val fileActionManager = FileActionManager(config, max)
            fileActionManager.register()
            // If the context is not a BaseActivity, the method returns after registering the
            // manager, and JS receives no reply.
            val activity = mWXSDKInstance.context as? BaseActivity ?: return
            MediaSelector.from(activity)
                .mediaType(mediaType)
                .showOriginal(compress)
                .setLimit(0, max)
                .setLimit(1, imageCount)
                .setLimit(2, videoLimit)
                .setSpanCount(3)
                .mediaType(mediaType)
                .setShowCamera(true)
                .setSingleSelect(true)
                .setPreview(true)
                .setOriginalEnabled(false)
                .setSessionId(fileActionManager.getId())
                .startForResult(KEY_WX_CODE)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    /**
     * Opens SmallBagActivity for a private-storage FileActionManager session with a default limit
     * of 30; the reply is sent by SmallBagSelectCallback on submit, and any exception is swallowed
     * with no reply.
     */
    @JSMethod
    fun selectSmallBag(params: String, jsCallback: JSCallback) {
        try {
            val activity = mWXSDKInstance.context as? FragmentActivity ?: return
            val maxCount = SafeJson.optInt(JSONObject(params), "count", 30)
            val config = FileActionConfig.Builder().setStorageType(FileDescriber.StorageType.PRIVATE)
                .setMode(2)
                .setAutoDone(false)
                .build()
            val fileActionManager = FileActionManager(config, maxCount)
            fileActionManager.setSubmitListener(SmallBagSelectCallback(jsCallback, fileActionManager))
            fileActionManager.register()
            SmallBagActivity.start(activity, fileActionManager.getId(), 0)
        } catch (e: Exception) {}
    }

    /**
     * Does nothing unless the Weex context is a FragmentActivity; the result is delivered by
     * FileSelectCallback when the session's selection changes.
     */
    @JSMethod
    fun selectLocal(params: String, jsCallback: JSCallback) {
        (mWXSDKInstance.context as? FragmentActivity)?.let { activity ->
            val json = JSONObject(params)
            val maxCount = SafeJson.optInt(json, "count", 30)
            // A missing or unknown chooseType maps to 0, which is passed to FileChooseActivity
            // like the other codes.
            val fileType = when (SafeJson.optString(json, "chooseType", "")) {
                "image" -> 2
                "video" -> 8
                "document" -> 17
                else -> 0
            }
            val config = FileActionConfig.Builder().setMode(2).build()
            val fileActionManager = FileActionManager(config, maxCount)
            fileActionManager.setChangeListener(FileSelectCallback(jsCallback, fileActionManager))
            fileActionManager.register()
            FileChooseActivity.startChooser(activity, fileActionManager.getId(), fileType)
        }
    }

    /**
     * Rewrites the album options into selectImage's format: count becomes maxCount (default 10),
     * compress (default true) becomes showOriginal, and all media types are allowed; isSelectFile
     * makes the reply use the code "200" shape.
     */
    @JSMethod
    fun selectAlbum(params: String, jsCallback: JSCallback) {
        isSelectFile = true
        val result = JSONObject()
        val albumBean = JSONObject(params)
        result.put("maxCount", albumBean.optInt("count", 10))
        val compress = albumBean.optBoolean("compress", true)
        result.put("showOriginal", compress)
        result.put("mimeType", MediaTypeUtils.allMediaType())
        selectImage(result.toString(), jsCallback)
    }

    /**
     * Builds the JS reply from the uploaded lists in one of three shapes: album select gives code
     * "200" with data {images, videos}; image select gives code "1" with top-level images and
     * videos; camera capture (isSelect false) gives code "200" with data {images} only.
     */
    private fun callback(imageList: List<Image>, videoList: List<Video>, isSelect: Boolean) {
        val activity = mWXSDKInstance.context as BaseActivity
        // If the activity is already destroyed, no reply is sent and the dialog is left as it is.
        if (activity.isActivityDestroyed) return
        progressDialog?.setProgress(100)

        val callback = JSONObject()
        val images = buildImages(imageList)
        val videos = buildVideos(videoList)

        if (isSelect) {
            if (isSelectFile) {
                isSelectFile = false
                callback.put("code", "200")
                val map = JSONObject().apply {
                    put("images", images)
                    put("videos", videos)
                }
                callback.put("data", map)
            } else {
                callback.put("code", "1")
                callback.put("images", images)
                callback.put("videos", videos)
            }
        } else {
            callback.put("code", "200")
            val data = JSONObject()
            data.put("images", images)
            callback.put("data", data)
        }
        this.jsCallback?.invoke(callback.toString())
        // Delaying the dismiss by 500 ms keeps the 100% state visible briefly; the check again
        // skips it if the activity has since been destroyed.
        ContentUtils.postDelayed2({
            if (!activity.isActivityDestroyed) {
                progressDialog?.dismiss()
            }
        }, 500)
    }

    /**
     * Copies each Image into a JSON object, one array element per image in list order.
     */
    private fun buildImages(imageList: List<Image>): JSONArray {
        val images = JSONArray()
        imageList.forEach {
            val item = JSONObject()
            item.put("original", it.original)
            item.put("thumbnail", it.thumbnail)
            item.put("preview", it.preview)
            item.put("size", it.size)
            item.put("width", it.width)
            item.put("height", it.height)
            item.put("compressed", it.isCompressed)
            images.put(item)
        }
        return images
    }

    /**
     * Same for videos; playTime is sent as "duration" and type as "videoType".
     */
    private fun buildVideos(videoList: List<Video>): JSONArray {
        val videos = JSONArray()
        videoList.forEach {
            val item = JSONObject()
            item.put("playUrl", it.playUrl)
            item.put("coverUrl", it.coverUrl)
            item.put("size", it.size)
            item.put("width", it.width)
            item.put("height", it.height)
            item.put("duration", it.playTime)
            item.put("videoType", it.type)
            videos.put(item)
        }
        return videos
    }

    /**
     * Reads "front" and an optional "overlay" entry, which is itself parsed as JSON; e.g.
     * {"overlay":"{\"url\":\"u\"}"} gives an overlay URL of "u". The capture result returns with
     * KEY_OPEN_CAMERA.
     */
    @JSMethod
    fun openCamera(info: String?, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        val json = SafeJson.parseObject(info)
        val flag = json.optBoolean("front")
        val hasOverlay = json.has("overlay")
        var overlayUrl = ""
        if (hasOverlay) {
            overlayUrl = SafeJson.parseObject(json.optString("overlay")).optString("url")
        }
        CaptureActivity.start(mWXSDKInstance.context as Activity,
            flag, hasOverlay, overlayUrl, KEY_OPEN_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The picker branch requires result data, but resultCode is not checked here.
            data != null && requestCode == KEY_WX_CODE -> {
                (data.getSerializableExtra("extra_result_media") as? ArrayList<LocalMedia>)?.let { selectedList ->
                    val selectListMap = mutableMapOf<Int, MutableList<LocalMedia>>()
                    // Groups the selection by the type from fromPictureType; only type 1 (turned
                    // into images) and type 2 (turned into videos) are used below, so any other
                    // type is dropped.
                    selectedList.forEach { media ->
                        val type = MediaTypeUtils.fromPictureType(media.pictureType)
                        val mediaList = selectListMap[type] ?: mutableListOf()
                        mediaList.add(media)
                        selectListMap[type] = mediaList
                    }

                    val imageList = ArrayList<Image>()
                    selectListMap[1]?.forEach { media ->
                        imageList.add(ContentUtils.toImage(File(media.path), media.isCompressed))
                    }

                    val videoList = ArrayList<Video>()
                    selectListMap[2]?.forEach { media ->
                        videoList.add(ContentUtils.toVideo(media))
                    }
                    (mWXSDKInstance.context as? BaseActivity)?.let { activity ->
                        compressor(activity, videoList.iterator()) {
                            uploadImages(imageList, videoList, true)
                        }
                    }
                }
            }

            requestCode == KEY_OPEN_CAMERA -> {
                // A cancelled capture is ignored and JS gets no reply.
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (data != null) {
                        file = data.getBundleExtra("key_data").getSerializable("key_save_file") as? File
                    }
                    file?.let { saveFile ->
                        val imageList = ArrayList<Image>()
                        imageList.add(Image().apply {
                            original = saveFile.absolutePath
                            // Size in kilobytes by integer division, e.g. a 5000-byte file gives
                            // 4.
                            size = saveFile.length() / 1024
                            isCompressed = true
                        })
                        // multiSelect false makes callback() answer with the camera shape (code
                        // "200", data {images}).
                        uploadImages(imageList, multiSelect = false)
                    }
                }
            }
        }
    }

    /**
     * 开启菊花进度条,并上传图片
     */
    private fun uploadImages(imageList: ArrayList<Image>, videoList: ArrayList<Video> = ArrayList(), multiSelect: Boolean) {
        // The dialog starts at 3% so it shows some progress before the first upload update.
        val dialog = CircleProgressDialog(mWXSDKInstance.context)
        dialog.show()
        dialog.setProgress(3)
        progressDialog = dialog

        XpUploadFacade.getInstance().uploadMessageContent(imageList, videoList)
            .subscribe(object : ValueListener<WithProgress<List<Any>>> {
                @Suppress("UNCHECKED_CAST")
                override fun onValue(value: WithProgress<List<Any>>?) {
                    val listWithProgress: WithProgress<List<Any>> = value as WithProgress<List<Any>>
                    val resultData: List<Any>? = listWithProgress.data
                    // 上传进度
                    if (resultData == null) {
                        dialog.setProgress((listWithProgress.progress * 100).toInt())
                        return
                    }
                    val images = ArrayList<Image>()
                    val videos = ArrayList<Video>()
                    // The finished result is split by runtime type, and items that are neither
                    // Image nor Video are ignored.
                    resultData.forEach {
                        if (it is Image) {
                            images.add(it)
                        }
                        if (it is Video) {
                            videos.add(it)
                        }
                    }
                    callback(images, videos, multiSelect)
                }

                // On failure the dialog is closed and the shared callback gets code 0.
                override fun onError(error: Throwable?) {
                    dialog.dismiss()
                    val errorJS = JSONObject()
                    errorJS.put("code", 0)
                    jsCallback?.invoke(errorJS)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Walks the iterator recursively: entries whose playUrl does not start with "/" are skipped,
     * each other video is compressed and its playUrl replaced with the returned path, and
     * onFinished runs after the last one. With no videos, onFinished runs at once.
     */
    private fun compressor(activity: Activity, iterator: Iterator<Video>, onFinished: Runnable) {
        if (!iterator.hasNext()) {
            onFinished.run()
            return
        }
        val video = iterator.next()
        if (!video.playUrl.startsWith("/")) {
            compressor(activity, iterator, onFinished)
            return
        }
        // Each compression result continues the recursion, so videos are processed one at a time
        // in list order.
        val callback = Callback<String> { any ->
            video.playUrl = any as String
            compressor(activity, iterator, onFinished)
        }
        // A missing cover is made from the original file before compression starts, and
        // compression only begins once the cover path has been set.
        if (TextUtils.isEmpty(video.coverUrl)) {
            // 先生成封面，再压缩视频
            ContentUtils.cacheBitmapAsJpeg(video.playUrl) {
                video.coverUrl = it
                VideoCompressor.compressVideo(activity, video.playUrl, callback)
            }
        } else {
            VideoCompressor.compressVideo(activity, video.playUrl, callback)
        }
    }

    /**
     * Sends code 200 with url, name and type for the current selection, using the file extension
     * as the type when fileType is null, and then calls finishAll on the session.
     */
    class FileSelectCallback(
        private val callback: JSCallback,
        private val actionManager: FileActionManager
    ): FileActionManager.ChangeListener {
        override fun onChange(fileDescribers: List<FileDescriber>) {
            val result = JSONObject().apply {
                put("code", 200)
                val fileArray = JSONArray().apply {
                    fileDescribers.forEach {
                        put(
                            JSONObject().apply {
                                put("url", it.url)
                                put("type", it.fileType ?: it.fileExtension)
                                put("name", it.name)
                            })
                    }
                }
                put("data", fileArray)
            }
            callback.invoke(result.toString())
            actionManager.finishAll()
        }
    }


    /**
     * Sends the submitted describers in the same url, type and name format as FileSelectCallback,
     * then calls finishAll on the session.
     */
    class SmallBagSelectCallback(
        private val callback: JSCallback,
        private val actionManager: FileActionManager
    ): FileActionManager.SubmitListener {
        override fun onSubmit(paths: ArrayList<String>, describers: ArrayList<FileDescriber>) {
            val result = JSONObject().apply {
                put("code", 200)
                val fileArray = JSONArray().apply {
                    describers.forEach {
                        put(
                            JSONObject().apply {
                                put("url", it.url)
                                put("type", it.fileType ?: it.fileExtension)
                                put("name", it.name)
                            })
                    }
                }
                put("data", fileArray)
            }
            callback.invoke(result.toString())
            actionManager.finishAll()
        }

    }
}
