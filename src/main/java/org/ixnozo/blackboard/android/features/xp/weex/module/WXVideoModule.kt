/*
 * Exposes video picking, uploading and playback to Weex JavaScript. chooseVideo stores the JS
 * callback and registers a chooser listener on the hosting activity. A chosen video then goes
 * through the two-argument uploadVideo for network and size checks, prepareVideo for a thumbnail
 * made on a background scheduler, and prepareUploadVideo for a progress dialog. It then passes
 * through uploadCover and the file upload, whose progress and final URLs reach callback.
 * jsCallback and progressDialog are shared by all these steps, so a new chooseVideo call replaces
 * the callback that any pending upload will answer. playVideo works on its own, opening a local
 * file in VideoPlayActivity or handing a remote URL to VideoPlayer2.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.logic.model.Video
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.support.video.compress.ChooseListenerRegistry
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.support.video.model.VideoChooseListener
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.io.File
import java.util.HashMap

/**
 * About video picker
 */
class WXVideoModule : WXModule() {

    /**
     * Set by each chooseVideo call and read later by the asynchronous upload listeners.
     */
    private var jsCallback: JSCallback? = null
    /**
     * Holds the upload progress dialog created in prepareUploadVideo. It is dismissed on upload
     * failure, after a successful upload, or when a new chooseVideo begins.
     */
    private var progressDialog: CircleProgressDialog? = null

    @JSMethod
    fun selectVideo(callback: JSCallback?) {
        // The empty string is not valid JSON, so parsing fails in chooseVideo and the defaults
        // apply: select is true and the limit is 600 seconds.
        chooseVideo("", callback)
    }

    @JSMethod
    fun chooseVideo(jsonString: String, jsCallback: JSCallback?) {
        this.jsCallback = jsCallback
        // Closes any progress dialog left over from an earlier upload before a new selection
        // starts.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        var select = true
        var maxVideoSecond = 600
        try {
            val jsonObject = JSONObject(jsonString)
            select = jsonObject.optBoolean("select", true)
            val optInt = jsonObject.optInt("maxVideoSecond", 600)
            // Values that are not positive fall back to 600. For example, 0 or -5 become 600,
            // while 30 stays 30.
            maxVideoSecond = if (optInt > 0) {
                optInt
            } else {
                600
            }
        } catch (e: Exception) {
        }

        (mWXSDKInstance.context as? BaseActivity)?.let { activity ->
            ChooseListenerRegistry.registerFromActivity(activity, object : VideoChooseListener {
                // The listener runs only when the Weex context is a BaseActivity; otherwise
                // nothing is registered and the callback is never answered.
                override fun onVideoChosen(result: VideoChooseResult) {
                    uploadVideo(activity, result)
                }
            }, true, select, maxVideoSecond)
        }
    }

    /**
     * Runs on the UI thread because it may start an activity.
     */
    @JSMethod(uiThread = true)
    @Throws(JSONException::class)
    fun playVideo(jsonString: String, callback: JSCallback?) {
        val result = JSONObject()
        val jsonObject = JSONObject(jsonString)
        when {
            // localUrl is checked first, so a payload that carries both keys plays the local file.
            SafeJson.hasKey(jsonObject, "localUrl") -> {
                val localUrl: String = SafeJson.optStringOrEmpty(jsonObject, "localUrl")
                val file = File(localUrl)
                if (file.exists()) {
                    val context: Context = mWXSDKInstance.context
                    val intent = Intent(context, VideoPlayActivity::class.java)
                    intent.putExtra("KEY_PATH", localUrl)
                    intent.putExtra("KEY_SHOWMORE", false)
                    mWXSDKInstance.context.startActivity(intent)
                    result.put("result", "success")
                } else {
                    result.put("result", "fail")
                    result.put("data", DensityUtils.getString(R.string.media_cache_not_exist_tips))
                }
            }
            SafeJson.hasKey(jsonObject, "remoteUrl") -> {
                //在线视频地址、封面图片(可选)、视频长度(可选)
                val activity = mWXSDKInstance.context as? FragmentActivity ?: return
                VideoPlayer2.getInstance()
                    .playWithCallback(activity, parseVideo(jsonObject), callback)
                return
            }
            else -> {
                result.put("result", "fail")
                result.put("data", DensityUtils.getString(R.string.param_error))
            }
        }
        // The remoteUrl branch returns before this point, since playWithCallback answers the
        // callback itself.
        callback?.invoke(result.toString())
    }

    /**
     * Missing keys become empty strings, or 0 for duration.
     */
    private fun parseVideo(jsonObject: JSONObject): Video {
        val video = Video()
        video.coverUrl = SafeJson.optStringOrEmpty(jsonObject, "coverUrl")
        video.playUrl = SafeJson.optStringOrEmpty(jsonObject, "remoteUrl")
        video.playTime = SafeJson.optIntOrZero(jsonObject, "duration")
        return video
    }

    /**
     * A network type of 0 stops the upload with a toast before any file check.
     */
    private fun uploadVideo(activity: BaseActivity, result: VideoChooseResult) {
        val net = NetworkUtils.getNetworkType(activity)
        if (net == 0) {
            ToastHelper.ToastUtils.showToast(R.string.network_unavailable)
            return
        }
        // The upload continues only when the path is non-empty and the file exists. Otherwise
        // checkParamsIllegal shows a toast and returns false.
        if (checkParamsIllegal(result.path)) {
            val sizeInMB = BlackboardFileUtils.getInstance().getSizeInUnit(result.path, 2)
            // Unit 2 is SIZE_KB, so the size is in KB and the warning appears above 1 MB on network
            // types 2, 3 or 4. For example, 1536 KB shows "1.5MB".
            if (sizeInMB > 1024 &&
                (net == 2 || net == 3 || net == 4)
            ) {
                val msg = StringBuffer(activity.getString(R.string.send_on_flow_warning))
                val sizeString = String.format("%.1f", sizeInMB / 1024)
                msg.append(sizeString).append("MB").append(activity.getString(R.string.mobile_phone_traffic))
                CommonDialogService.peekInstance().createDialog(activity)
                    .setTitle(R.string.tips_title)
                    .setMessage(msg.toString())
                    .addButton(R.string.cancel, CancelDialogAction())
                    .addButton(R.string.continue_sending,
                        object : DialogClickListener {
                            override fun onClick(dialog: CommonDialog) {
                                prepareVideo(activity, result)
                                dialog.dismiss()
                            }
                        }).show(activity.supportFragmentManager, "network_hint_dialog")
            } else {
                prepareVideo(activity, result)
            }
        }
    }

    /**
     * Serialises concurrent calls on this module only while the Observable is being set up. The
     * work itself runs asynchronously afterward.
     */
    @Synchronized
    private fun prepareVideo(activity: BaseActivity, result: VideoChooseResult) {
        // 创建缩略图, 上传视频和图片到服务器, 然后返回
        Observable.create(ThumbnailGenerator(result, activity))
            .subscribeOn(AppExecutors.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                // ThumbnailGenerator emits only File values, so this cast holds for its output.
                override fun accept(o: Any) = onFile(o as File)

                private fun onFile(file: File) {
                    result.cover = file.absolutePath
                    // The activity is checked before showing the dialog, because the thumbnail may
                    // finish after the activity has been destroyed.
                    ContentUtils.runOnUiThread(Runnable {
                        if (!activity.isActivityDestroyed) {
                            prepareUploadVideo(activity, result)
                        }
                    })
                }
            }, ErrorToastHandler(activity))
    }

    private fun prepareUploadVideo(activity: BaseActivity, result: VideoChooseResult) {
        // Starts at 3 percent, so the dialog shows movement before any upload progress arrives.
        val dialog = CircleProgressDialog(activity)
        dialog.show()
        dialog.setProgress(3)
        progressDialog = dialog
        // Uploads the cover first when one exists, so its URL can be passed on with the video.
        if (StringUtils.isNotEmpty(result.cover)) {
            uploadCover(activity, result)
        } else {
            uploadVideo(activity, result.duration, "", result.path)
        }
    }

    /**
     * A failed cover upload does not stop the flow: the video still uploads, with an empty cover
     * URL. Updates that carry no data yet are ignored.
     */
    private fun uploadCover(activity: BaseActivity, result: VideoChooseResult) {
        activity.addDisposable(
            Uploader.uploadFile(MediaType.IMAGE, result.cover)
                .subscribe(object : ValueListener.ValueListenerBase<WithProgress<String>>() {
                    override fun onValue(value: WithProgress<String>) {
                        if (value.data != null && !activity.isActivityDestroyed) {
                            uploadVideo(activity, result.duration, value.data, result.path)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        uploadVideo(activity, result.duration, "", result.path)
                    }
                }))
    }

    /**
     * onValue fires for every progress update as well as for the final result, and callback tells
     * the two apart by whether data is empty.
     */
    private fun uploadVideo(activity: BaseActivity, duration: Int, coverUrl: String?, path: String?) {
        activity.addDisposable(
            Uploader.uploadFile(MediaType.AUDIO, path).
            subscribe(object : ValueListener.ValueListenerBase<WithProgress<String>>() {
                override fun onValue(value: WithProgress<String>) {
                    try {
                        callback(activity, duration, coverUrl, value)
                    } catch (e: Exception) {
                        Logger2.logStackTrace(e)
                    }
                }

                // On failure, JavaScript receives a map whose result is "fail", and the dialog is
                // closed only if the activity is still alive.
                override fun onError(e: Throwable?) {
                    ToastHelper.ToastUtils.showToast(R.string.file_upload_error)
                    if (!activity.isActivityDestroyed) {
                        progressDialog?.dismiss()
                    }
                    val failMap = HashMap<String, Any>()
                    failMap["result"] = "fail"
                    jsCallback?.invoke(failMap)
                }
            })
        )
    }

    /**
     * Returns true when the path is usable, despite its name. An empty or missing path shows a
     * toast and returns false.
     */
    private fun checkParamsIllegal(path: String): Boolean {
        return if (StringUtils.isEmpty(path)
            || !File(path).exists()
        ) {
            ToastHelper.ToastUtils.showToast(R.string.no_video_recorder)
            false
        } else true
    }

    /**
     * Empty data means an in-progress update. For example, a progress of 0.42 sets the dialog to
     * 42. Non-empty data is the final play URL, which is sent to JavaScript together with the
     * cover URL and duration.
     */
    private fun callback(activity: BaseActivity, duration: Int, coverUrl: String?, progress: WithProgress<String>) {
        if (!activity.isActivityDestroyed) {
            if (StringUtils.isNotEmpty(progress.data)) {
                val resultMap = HashMap<String, Any>()
                resultMap["playUrl"] = progress.data as String
                if (StringUtils.isNotEmpty(coverUrl)) {
                    resultMap["coverUrl"] = coverUrl!!
                } else {
                    resultMap["coverUrl"] = ""
                }
                resultMap["duration"] = duration
                jsCallback?.invoke(resultMap)
                progressDialog?.setProgress(100)
                // Keeps the dialog at 100 percent for 500 ms before closing it, checking again
                // that the activity is still alive.
                ContentUtils.postDelayed2(Runnable {
                    if (!activity.isActivityDestroyed) {
                        progressDialog?.dismiss()
                    }
                }, 500L)
            } else {
                progressDialog?.setProgress((progress.progress * 100).toInt())
            }
        }
    }
}
