/*
 * Bridges Weex JavaScript calls to native file selection and upload, and reports results back as
 * JSON strings through JSCallback objects. Each JS entry point stores its callback in a field
 * before starting asynchronous work, so that work must finish before the same method is called
 * again. Album picks come back through onActivityResult, and the images are streamed to JS as
 * base64 slices from a worker thread. Files picked in the explorer are reported as metadata.
 * Base64 images and local files are uploaded through Uploader, with progress shown in a controller
 * or dialog.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.google.gson.Gson
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.model.media.FileDescriber
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.File
import java.io.FileInputStream
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.activity.XpPageActivity
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity
import org.ixnozo.blackboard.android.support.file.fileAction.ProgressController
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.file.info.FileTypes
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageCompressor

class WXFileUploadModule : WXModule() {
    private var event: String? = null
    /**
     * Set by uploadFile and invoked once for each file confirmed in the explorer listener that
     * selectFile registers.
     */
    private var jsCallback: JSCallback? = null
    /**
     * Set by getLocalFileStream. It gets one plain invoke when nothing was picked, and an
     * invokeAndKeepAlive for every slice, so it can receive many messages.
     */
    private var jsCallBack: JSCallback? = null
    /**
     * Set by uploadLocalFile and given the success or failure JSON of the video upload.
     */
    private var jsLocalFileCallback: JSCallback? = null

    /**
     * Lets the worker thread started in onActivityResult deliver every JS message on the main
     * looper, in the order it was posted.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Created by prepareUploadVideo, moved forward by callback, and dismissed on error or 500 ms
     * after success.
     */
    private var progressDialog: CircleProgressDialog? = null

    /**
     * Only album results are handled here. Any other request code yields a null thread, so nothing
     * starts. A null Intent returns at once and JS receives no reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        val temp = if (requestCode == LOCAL_FILE_STREAM_REQUEST_CODE) {
            // Compression, file reading and base64 encoding run off the main thread. Only the JS
            // calls are posted back.
            Thread(Runnable {
                val albumlist = data.getSerializableExtra("albumlist")
                // With no selection extra, JS gets one final message with total and totalSize both
                // 0 and no slices.
                if (albumlist == null) {
                    val jo = JSONObject()
                    jo.put("total", 0)
                    jo.put("totalSize", 0)
                    val map = HashMap<String, String>()
                    map.put("params", jo.toString())
                    map.put("event", "getLocalFileStream")
                    map.put("module", "XHBFileUploadModule")
                    mHandler.post {
                        jsCallBack?.invoke(
                            Gson().toJson(map)
                        )
                    }
                } else {
                    val tempList: ArrayList<AlbumImage> = albumlist as ArrayList<AlbumImage>
                    // totalSize adds up the lengths of the original files, while the slices come
                    // from compressed copies. For example, two files of 2,097,152 and 3,145,728
                    // bytes give 5,242,880.
                    var totalSize: Long = 0
                    for (i in tempList.indices) {
                        val image = File(tempList[i].path)
                        totalSize += image.length()
                    }

                    // Images are compressed and sent one after another. The index passed on is
                    // 1-based, so the last image has index equal to total.
                    for (i in tempList.indices) {
                        val image = ImageCompressor.getInstance()
                            .compressImage(tempList!![i].path, 300)
                        val temp = File(image!!)
                        doTransferFile(temp, tempList.size, totalSize, i + 1)
                    }
                }
            })
        } else {
            null
        }
        temp?.start()
    }

    // 分次解析文件
    private fun doTransferFile(file: File, total: Int, totalSize: Long, index: Int) {
        // A missing file is skipped silently, so JS never gets slices for that index.
        if (!file.exists()) return
        val size = file.length()
        try {     // 将图片变为字节数组
            FileInputStream(file).use { inStream ->
                val buffer =
                    ByteArray(size.toInt())
                var len = 0
                var bytesRead: Int
                // read may return fewer bytes than asked for, so the loop keeps filling the
                // buffer. If it stops early at end of file, only the first len bytes are encoded.
                while (len < buffer.size) {
                    bytesRead = inStream.read(buffer, len, buffer.size - len)
                    if (bytesRead == -1) break
                    len += bytesRead
                }
                // Base64.DEFAULT wraps the output with line breaks. These count toward the "size"
                // and "progress" values and travel inside the slices.
                val byteResult =
                    Base64.encode(buffer, 0, len, Base64.DEFAULT)
                val data = String(byteResult)
                var start = 0
                var end = 0
                // The string is cut into slices of up to BUFFER_SIZE characters. A
                // 150,000-character string gives ends of 65536, 131072 and 150000, which are also
                // the progress values. An empty string never enters the loop and sends nothing.
                while (end != data.length) {
                    end =
                        if (data.length <= end + BUFFER_SIZE) data.length else end + BUFFER_SIZE
                    if (start != end) {
                        val jo = JSONObject()
                        jo.put("total", total)
                        jo.put("totalSize", totalSize)
                        jo.put("index", index)
                        jo.put("size", data.length)
                        jo.put("progress", end)
                        val path = file.absolutePath
                        // The extension is taken after the last dot, so "/a/img.jpg" gives "jpg".
                        // A path with no dot gives index 0 and returns the whole path.
                        val startIndex = path.lastIndexOf(".") + 1
                        jo.put(
                            "fileExtension",
                            path.substring(startIndex)
                        )
                        jo.put("slice", data.subSequence(start, end))
                        val map =
                            HashMap<String, String>()
                        map["params"] = jo.toString()
                        map["event"] = "getLocalFileStream"
                        map["module"] = "XHBFileUploadModule"
                        // Each slice captures its own map. invokeAndKeepAlive keeps the JS
                        // callback usable for the slices and images still to come.
                        mHandler.post { jsCallBack?.invokeAndKeepAlive(Gson().toJson(map)) }
                    }
                    // 左闭右开策略，start可重复赋值
                    start = end
                }
            }
        } catch (e: Exception) {
            // Failures are only printed, and JS gets no message for the rest of this file.
            e.printStackTrace()
        }
    }

    /**
     * Stores the callback, then asks for camera and storage permission. Only type "IMAGE" opens
     * the album, limited to maxNum picks (default 1). Other types, or a context that is not an
     * Activity, leave JS without a reply.
     */
    @JSMethod
    fun getLocalFileStream(params: String, jsCallBack: JSCallback?) {
        this.jsCallBack = jsCallBack
        PermissionsUtil.requestPermissions(
            mWXSDKInstance.context,
            object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val jo = JSONObject(params)
                    val maxChoose = SafeJson.optInt2(jo, "maxNum", 1)
                    val type =
                        SafeJson.optStringOrNull(jo, "type")
                    if (type != null && type == "IMAGE") {
                        // 启动相册选择图片
                        (mWXSDKInstance.context as? Activity)?.let {
                            AlbumActivity.startAlbumWithMode(
                                it,
                                0,
                                maxChoose,
                                LOCAL_FILE_STREAM_REQUEST_CODE,
                                false
                            )
                        }
                    }
                }

                // On denial only a toast is shown, and the stored callback is never invoked.
                override fun onDenied(permission: Array<String>) {
                    ToastHelper.ToastUtils.show(R.string.memtion_no_sd_camera)
                }
            },
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }

    /**
     * Runs off the UI thread. A missing "event" becomes an empty string, and selectFile then does
     * nothing.
     */
    @JSMethod(uiThread = false)
    fun uploadFile(param: String, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        val jsonObject = JSONObject(param)
        val event = SafeJson.optStringOrEmpty(jsonObject, "event")
        selectFile(event)
    }

    /**
     * Runs on the UI thread because prepareUploadVideo shows a dialog at once. An absent "fileUrl"
     * is passed on as an empty string.
     */
    @JSMethod(uiThread = true)
    fun uploadLocalFile(param: String, jsLocalFileCallback: JSCallback?) {
        this.jsLocalFileCallback = jsLocalFileCallback
        val filePath =
            SafeJson.optStringOrEmpty(JSONObject(param), "fileUrl")
        prepareUploadVideo(filePath)
    }

    @JSMethod
    fun uploadImage(params: String, callback: JSCallback?) {
        try {
            // A one-slot array lets the dismiss listener, created before the upload starts, reach
            // the Action assigned after it.
            val action = arrayOfNulls<Action>(1)
            val json = JSONObject(params)
            val base64 =
                SafeJson.optStringOrNull(json, "base64") ?: throw IllegalStateException("base64 field is empty")
            val hideProgress =
                SafeJson.optBoolean(json, "hideProgress", true)
            // Expects a data URL of the form "prefix,payload" and decodes only the text after the
            // first comma. Input with no comma throws, and the catch below reports it as a
            // failure.
            val imageData = base64.split(",")[1]
            val imageByte = Base64.decode(imageData, Base64.DEFAULT)
            // If the Weex context is not an XpPageActivity, the cast throws and the failure JSON
            // carries the exception message.
            val activity = mWXSDKInstance.context as XpPageActivity
            PermissionsUtil.requestPermissions(activity, object :
                PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
                    val outputDir = BlackboardFileUtils.getInstance().downloadImageDir
                    // The file is named after the current time in milliseconds and always saved as
                    // PNG.
                    val outputFile = File(outputDir, System.currentTimeMillis().toString() + ".png")
                    val file = BlackboardFileUtils.saveBitmap(bitmap, outputFile)
                    bitmap?.recycle()
                    val controller = ProgressController<String>(
                        activity,
                        object : ProgressController.Listener {
                            // Dismissing the controller runs the stored Action, if it has been
                            // assigned yet, and tells JS "user canceled".
                            override fun onDismissed() {
                                action[0]?.run()
                                failWithCode("user canceled", callback)
                            }
                        })
                    // hideProgress defaults to true when the field is absent.
                    controller.setCancelable(hideProgress)
                    // A small starting value is shown before the first upload event arrives.
                    controller.updateProgress(WithProgress<String>(0.03))
                    action[0] = Uploader.uploadFile(MediaType.IMAGE, file.absolutePath).observeOn()
                        .subscribe(object: ValueListener.ValueListenerBase<WithProgress<String>>() {
                            override fun onValue(value: WithProgress<String>?) {
                                val wp = value as WithProgress<String>
                                controller.updateProgress(wp)
                                val data = wp.data
                                // Only an event that carries data marks completion. Earlier events
                                // just move the controller forward.
                                if (data != null) {
                                    successWithCode(data, callback)
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                controller.onError(e)
                                failWithCode(e?.message, callback)
                            }
                        })
                }

                override fun onDenied(permission: Array<String>) {
                    failWithCode("no storage permission", callback)
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE")
        } catch (e: Exception) {
            failWithCode(e.message, callback)
        }
    }

    /**
     * The code is sent as the string "-1". When msg is null, org.json's put leaves out the "msg"
     * key.
     */
    private fun failWithCode(msg: String?, callback: JSCallback?) {
        val json = JSONObject()
        json.put("code", "-1")
        json.put("msg", msg)
        callback?.invoke(json.toString())
    }

    /**
     * Produces {"code":"200","data":{"url":...}}, the shape that every success path here reports.
     */
    private fun successWithCode(url: String, callback: JSCallback?) {
        val json = JSONObject()
        json.put("code", "200")
        val jo = JSONObject()
        jo.put("url", url)
        json.put("data", jo)
        callback?.invoke(json.toString())
    }

    /**
     * Only "word" (mode 1) and "voice" (mode 4) open the explorer. Any other event stores the
     * value and returns without calling JS.
     */
    private fun selectFile(event: String) {
        this.event = event
        var mode: Int? = null
        if (StringUtils.equalsNullSafe(event, "word")) {
            mode = 1
        } else if (StringUtils.equalsNullSafe(event, "voice")) {
            mode = 4
        }

        if (StringUtils.equalsNullSafe(event, "word") ||
            StringUtils.equalsNullSafe(event, "voice")
        ) {
            val fileActionConfig =
                FileActionConfig.Builder()
                    .setMode(128)
                    .build()
            val fileActionManager = FileActionManager(fileActionConfig, 1)
            // The manager is registered before the explorer starts and is identified to it by
            // getId.
            fileActionManager.register()
            fileActionManager.setConfirmListener(object : FileActionManager.ConfirmListener {
                override fun onConfirm(path: String?, describer: FileDescriber?, url: String) {
                    // The size is in whole KB rounded down and never below 1. A 500-byte file
                    // gives 1 and a 5,000-byte file gives 4. Without a local path the describer's
                    // size is used.
                    val size = path?.let {
                        (File(path).length() / 1024).toInt().coerceAtLeast(1)
                     } ?: describer!!.size

                    var bucketName: String? = null
                    when (event) {
                        "word" -> bucketName = DeviceDependence.current.getServerConfig().getOssFile().getBucketName()
                        "voice" -> bucketName = DeviceDependence.current.getServerConfig().getOssAudio().getBucketName()
                    }

                    // With no configured bucket for the event, the confirmation is dropped and JS
                    // gets no reply.
                    if (TextUtils.isEmpty(bucketName))
                        return

                    try {
                        val json = JSONObject()
                        json.put("url", url)
                        json.put("bucketName", bucketName)
                        // The name comes first from the describer, then from the local path, and
                        // only then from the URL.
                        json.put("fileName", if (describer != null) describer.name else if (path != null) FileUtil.getFileName(path) else FileUtil.getFileName(url))
                        json.put("size", size)
                        json.put("type", FileTypes.getDescriberMediaType(FileUtil.getExtension(url)))
                        jsCallback?.invoke(json.toString())
                    } catch (e: Throwable) {
                        Logger2.logStackTrace(e)
                    }
                }
            })
            if (mode != null) {
                FileExplorerActivity.start(mWXSDKInstance.context as Activity, fileActionManager.getId(), mode)
            }
        }
    }

    /**
     * Progress and completion go to callback. The returned Action is handed to the BaseActivity's
     * addDisposable.
     */
    private fun uploadVideo(filePath: String?) {
        val action = Uploader.uploadFile(MediaType.VIDEO, filePath)
            .subscribe(object: ValueListener.ValueListenerBase<WithProgress<String>>() {

                override fun onValue(o: WithProgress<String>?) {
                    val value = o as WithProgress<String>
                    try {
                        callback(value)
                    } catch (e: Exception) {
                        Logger2.logStackTrace(e)
                    }
                }

                // On failure the user sees a toast, the dialog closes, and JS receives the error
                // message.
                override fun onError(t: Throwable?) {
                    ToastHelper.ToastUtils.show(R.string.file_upload_error)
                    progressDialog?.dismiss()
                    failWithCode(t?.message, jsLocalFileCallback)
                }
            })
        (mWXSDKInstance.context as BaseActivity).addDisposable(action)
    }

    /**
     * Updates that arrive after the activity is destroyed are ignored. A non-empty data value
     * means the upload is finished.
     */
    private fun callback(value: WithProgress<String>) {
        val baseActivity = mWXSDKInstance.context as BaseActivity
        if (!baseActivity.isActivityDestroyed) {
            if (StringUtils.isNotEmpty(value.data)) {
                progressDialog?.setProgress(100)
                successWithCode(value.data!!, jsLocalFileCallback)
                // The dialog stays at 100 for 500 ms. The destroyed check is repeated because the
                // activity can go away during the delay.
                ContentUtils.postDelayed2(
                    Runnable {
                        if (baseActivity.isActivityDestroyed)
                            return@Runnable
                        progressDialog?.dismiss()
                    }, 500
                )
            } else {
                // The fraction is scaled to a percentage and truncated, so 0.456 becomes 45.
                progressDialog?.setProgress((value.progress * 100).toInt())
            }
        }
    }

    private fun prepareUploadVideo(filePath: String?) {
        val activity = mWXSDKInstance.context
        val dialog = CircleProgressDialog(activity)
        dialog.show()
        // Starts at 3 so the dialog shows some progress before the first upload event.
        dialog.setProgress(3)
        progressDialog = dialog
        uploadVideo(filePath)
    }

    companion object {
        private const val FILE_NAME = "fileName"
        /**
         * Matched in onActivityResult to recognise results from the album that getLocalFileStream
         * opens.
         */
        private const val LOCAL_FILE_STREAM_REQUEST_CODE = 8080
        /**
         * The maximum number of base64 characters in one slice sent to JS.
         */
        private const val BUFFER_SIZE = 65536

    }
}
