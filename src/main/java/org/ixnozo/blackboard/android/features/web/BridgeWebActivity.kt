/*
 * Hosts a bridged web page and answers its JavaScript calls. Favorite events go to two shared
 * handler objects, share requests open a share dialog, and upload-file requests open a file
 * explorer or the album. dispatchUpload saves the page's callback in a field before any picker
 * opens, because the answer comes later: from the file confirm listener, or from onActivityResult
 * once the album returns under request code 4370. Image uploads then feed progress into a
 * CircleProgressDialog through handleUploadResult, which sends the bucket and image data back to
 * the page.
 */
package org.ixnozo.blackboard.android.features.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.common.module.view.ToastHelper
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ixravel.commons.AppConfig
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.XpUploadFacade
import com.ixravel.logic.model.Image
import java.io.File
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.IConstant
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

class BridgeWebActivity : BaseWebViewActivity(), IConstant {
    private var mediaType: String? = null
    /**
     * Holds the page callback of the latest upload-file call. Each new call replaces it, so a
     * still-pending answer goes to the newer callback. onError clears it.
     */
    private var callback: CallBackFunction? = null
    /**
     * A new dialog is created for each album result; parseShareJsonWithUrl dismisses one still
     * showing before it opens the album again.
     */
    private var loadingDialog: CircleProgressDialog? = null

    companion object {
        @JvmStatic
        fun open(activity: Activity, url: String, isHandlerWebResourceRequest: Boolean = true,
                 noShare: Boolean = false) {
            // A requestCode of -1 makes startActivityForResult act like a plain start, so no
            // result comes back to the caller.
            openForResult(activity, url, isHandlerWebResourceRequest, noShare, -1)
        }

        fun openForResult(activity: Activity, url: String, isHandlerWebResourceRequest: Boolean,
                          noShare: Boolean, requestCode: Int) {
            val uri = Uri.parse("xhb_blackboard:\\$url")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            intent.putExtra("isHandlerWebResourceRequest", isHandlerWebResourceRequest)
            intent.putExtra("KEY_NO_SHARE", noShare)
            // When no activity resolves the intent, nothing starts and the caller is not told.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadExtrasLink()
    }

    private fun loadExtrasLink() {
        val webView = bridgeWebView
        // Without a bridge web view there is nothing to register handlers on, so the activity
        // closes at once.
        if (webView == null) {
            finish()
            return
        }

        // Both favorite handlers are shared singletons that only post bus events.
        webView.registerHandler("message-favorite-add", FavoriteAddHandler)
        webView.registerHandler("message-favorite-canceladd", FavoriteCancelAddHandler)
        webView.registerHandler("upload-file", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                try {
                    // Expects an object with event and params. The event picks the upload kind,
                    // and params is passed on as a raw JSON string. Malformed data is only logged,
                    // and the page's callback is never answered.
                    val json = JSONObject(data)
                    val event = SafeJson.optStringOrEmpty(json, "event")
                    val params = SafeJson.optStringOrEmpty(json, "params")
                    dispatchUpload(event, params, function)
                } catch (e: Throwable) {
                    Logger2.logStackTrace(e)
                }
            }
        })

        webView.registerHandler("share-for-js", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                try {
                    val json = JSONObject(data)
                    val title = SafeJson.optStringOrEmpty(json, "title")
                    val content = SafeJson.optStringOrEmpty(json, "content")
                    val shareImageUrl = SafeJson.optStringOrEmpty(json, "shareImageUrl")
                    val shareUrl = SafeJson.optStringOrEmpty(json, "shareUrl")
                    val mySelf = Myself.get()
                    // The user's id (never the session token, as the link goes to others) goes only onto the app's own pages
                    val ownPage = shareUrl.startsWith(AppConfig.instance.serverConfig().baseAddress + "/")
                    // For example, with base address B and shareUrl B/page?uid= the dialog gets
                    // B/page?uid= followed by the user id. Links to other hosts pass through
                    // unchanged.
                    val shareUrl1 = if (ownPage) shareUrl + mySelf!!.userId.toString() else shareUrl
                    showShareDialog(title, content, shareImageUrl, shareUrl1, shareFlags)
                } catch (e: Throwable) {
                    Logger2.logStackTrace(e)
                }
            }
        })
    }

    private fun dispatchUpload(type: String, json: String, callbackFunction: CallBackFunction?) {
        // Both fields are stored before branching, so even an unknown type replaces the pending
        // callback.
        mediaType = type
        callback = callbackFunction
        if (StringUtils.equalsNullSafe(type, "word") || StringUtils.equalsNullSafe(type, "voice")) {
            val modes = 128
            val config = FileActionConfig.Builder().setMode(modes).build()
            val fileActionManager = FileActionManager(config, 1)
            fileActionManager.register()

            // Runs when the user confirms a file in the explorer. It answers with the picked url
            // and the bucket that matches the upload type. It uses the callback field rather than
            // callbackFunction, so a later upload-file call redirects this answer.
            fileActionManager.setConfirmListener { tag, describer, url ->
                val bucketName: String?
                when (type) {
                "word" -> bucketName = AppConfig.instance.serverConfig().ossFile.bucketName
            "voice" -> bucketName = AppConfig.instance.serverConfig().ossAudio.bucketName
            else -> bucketName = null
                }

            // An empty or missing bucket name ends the listener without answering the page.
            if (TextUtils.isEmpty(bucketName)) {
                return@setConfirmListener
            }

            try {
                val jsonObject = JSONObject()
                jsonObject.put("url", url)
                jsonObject.put("bucketName", bucketName)
                callback?.onCallBack(jsonObject.toString())
            } catch (e: Throwable) {
                Logger2.logStackTrace(e)
            }
        }

        // 1 selects word documents, 4 selects voice recordings
        val fileType = when {
            StringUtils.equalsNullSafe(type, "word") -> 1
            StringUtils.equalsNullSafe(type, "voice") -> 4
            else -> null
        }
        if (fileType != null) {
            FileExplorerActivity.start(this, fileActionManager.getId(), fileType)
        }
    } else if (StringUtils.equalsNullSafe(type, "image")) {
        // Images go through the album; any other type does nothing beyond replacing mediaType and
        // callback.
        parseShareJsonWithUrl(json)
    }
}

private fun parseShareJsonWithUrl(json: String) {
    // A dialog still showing from an earlier upload is dismissed before the album opens.
    if (loadingDialog != null && loadingDialog!!.isShowing) {
        loadingDialog!!.dismiss()
    }

    try {
        val `object` = JSONObject(json)
        // selectSize and maxCount go to the album with 0 and 9 as fallbacks. Unparsable JSON is
        // logged and the album never opens.
        val selectSize = SafeJson.optInt2(`object`, "selectSize", 0)
        val maxCount = SafeJson.optInt2(`object`, "maxCount", 9)
        val showOriginal = SafeJson.optBoolean(`object`, "showOriginal")
        // 4370 is the request code that onActivityResult checks to pick up the selection.
        AlbumActivity.startAlbumWithExtras(this, selectSize, maxCount, 0, -1, 4370, showOriginal)
    } catch (e: Exception) {
        Logger2.logStackTrace(e)
    }
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 4370) {
        if (data != null) {
            // The album returns its selection under albumlist. A missing extra or list skips the
            // upload and leaves the page unanswered.
            val list = data.getSerializableExtra("albumlist") as ArrayList<AlbumImage>?
            if (list != null) {
                val imageList = ArrayList<Image>()
                for (albumImage in list) {
                    val path = albumImage.path
                    val imageFile = File(path)
                    // Each picked path becomes an Image that keeps the original flag chosen in the
                    // album.
                    val image = ContentUtils.toImage(imageFile, albumImage.isOriginal)
                    imageList.add(image)
                }

                loadingDialog = CircleProgressDialog(this)
                loadingDialog!!.show()
                // Progress uses a 0 to 100 scale; it starts at 3 and handleUploadResult raises it
                // from there.
                loadingDialog!!.setProgress(3)
                XpUploadFacade.getInstance().uploadImages(imageList)
                        .subscribe(
                        object : ValueListener<WithProgress<List<Image>>> {
                            override fun onValue(value: WithProgress<List<Image>>) {
                                handleUploadResult(value)
                            }

                            // A failed upload shows a toast and drops the callback, so the page
                            // never gets an answer for this upload. It then closes the dialog.
                            override fun onError(e: Throwable) {
                                val string = getString(R.string.upload_failure)
                                ToastHelper.show(string)
                                callback = null

                                if (loadingDialog != null) {
                                    loadingDialog!!.dismiss()
                                }
                            }

                            override fun onComplete() {

                            }
                        })
            }
        }
    }

}

private fun handleUploadResult(progress: WithProgress<List<Image>>) {
    // Progress that arrives after the activity is destroyed is ignored.
    if (isActivityDestroyed) return

    // A value without data is an intermediate progress step; a value with data carries the
    // finished list of uploaded images.
    if (progress.data != null) {
        if (loadingDialog != null) {
            loadingDialog!!.setProgress(100)
        }

        // The page receives an object with bucketName and an images array. Each image carries its
        // three urls, size, width, height and compressed flag.
        val result = progress.data as ArrayList<Image>
        val json = JSONObject()
        val serverConfig = AppConfig.instance.serverConfig()
        json.put("bucketName", serverConfig.ossImage.bucketName)
        val images = JSONArray()
        for (i in result) {
            val item = JSONObject()
            item.put("original", i.original)
            item.put("thumbnail", i.thumbnail)
            item.put("preview", i.preview)
            item.put("size", i.size)
            item.put("width", i.width)
            item.put("height", i.height)
            item.put("compressed", i.isCompressed)
            images.put(item)
        }
        json.put("images", images)
        // After the 500 ms delay the callback fires even if the activity was destroyed in the
        // meantime; only the dismissal is skipped.
        ContentUtils.postDelayed2(object : Runnable {
            override fun run() {
                callback?.onCallBack(json.toString())
                if (isActivityDestroyed) return
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
            }
        }, 500)
    } else {
        if (loadingDialog != null) {
            // progress.progress is a fraction, and toInt truncates, so 0.427 becomes 42.
            loadingDialog!!.setProgress((progress.progress * 100.0).toInt())
        }
    }
}
}
