/*
 * Hands a QQ or Qzone share to the QQ app as an ACTION_SEND intent and reports the outcome to the
 * callback held by that platform's executor. start puts the platform and the params bundle into
 * the intent. onCreate chooses an image send when imageLocalUrl is set, and a text send otherwise,
 * then starts QQ for a result. Both onActivityResult and a missing QQ app end in finishWith, which
 * looks up the executor again and closes the activity.
 */
package cn.ixravel.onekeyshare.callback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.FileProvider
import cn.ixravel.onekeyshare.SharePlatform
import cn.solritec.executor.ExecutorRegistry
import cn.solritec.executor.QqExecutor
import cn.solritec.executor.QzoneExecutor
import java.io.File

/**
 * Hands a QQ / Qzone share (the bundle built by the executors) to the QQ app and reports the
 * outcome to the callback the executor holds.
 */
class QqResultActivity : Activity() {

    private lateinit var platform: SharePlatform

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws when the extra is missing, so this activity must be opened through
        // start.
        platform = intent.getSerializableExtra(EXTRA_PLATFORM) as SharePlatform
        val params = intent.getBundleExtra(EXTRA_PARAMS) ?: Bundle()
        val send = Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
        val localImage = params.getString("imageLocalUrl")
        // An image takes priority: once imageLocalUrl is set, the title, summary and target URL
        // are not sent.
        if (localImage != null) {
            send.type = "image/*"
            send.putExtra(Intent.EXTRA_STREAM, fileUri(localImage))
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            send.type = "text/plain"
            // Null and empty parts are dropped; for example, title "A", no summary and target URL
            // "u" give "A\nu".
            val text = listOfNotNull(params.getString("title"), params.getString("summary"),
                params.getString("targetUrl")).filter { it.isNotEmpty() }.joinToString("\n")
            send.putExtra(Intent.EXTRA_TEXT, text)
        }
        // When QQ is not installed or cannot take this intent, onError is reported and nothing is
        // started.
        if (send.resolveActivity(packageManager) == null) {
            finishWith { it.onError(platform) }
            return
        }
        startActivityForResult(send, REQUEST_SHARE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ gives no result code for a plain send, so coming back counts as done unless cancelled
        // before anything was sent.
        finishWith { if (resultCode == RESULT_CANCELED && data != null) it.onCancel(platform) else it.onSuccess(platform) }
    }

    /**
     * From Android N, file URIs cannot be shared with other apps, so a FileProvider with authority
     * packageName.provider is used; the path must be one that this provider exposes.
     */
    private fun fileUri(path: String): Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(this, "$packageName.provider", File(path))
    } else {
        Uri.fromFile(File(path))
    }

    private fun finishWith(report: (ShareCallback) -> Unit) {
        // The callback is read from the executor when the activity finishes. For any platform
        // other than QQ or Qzone there is no callback, and the result is dropped.
        val callback = when (val executor = ExecutorRegistry.getExecutor(platform)) {
            is QqExecutor -> executor.callback
            is QzoneExecutor -> executor.callback
            else -> null
        }
        callback?.let(report)
        finish()
    }

    companion object {
        private const val QQ_PACKAGE = "com.tencent.mobileqq"
        private const val EXTRA_PLATFORM = "platform"
        private const val EXTRA_PARAMS = "params"
        /**
         * This code is sent with the single startActivityForResult call; onActivityResult does not
         * check it.
         */
        private const val REQUEST_SHARE = 10103

        @JvmStatic
        fun start(platform: SharePlatform, activity: Activity, params: Bundle) {
            activity.startActivity(Intent(activity, QqResultActivity::class.java)
                .putExtra(EXTRA_PLATFORM, platform)
                .putExtra(EXTRA_PARAMS, params))
        }
    }
}
