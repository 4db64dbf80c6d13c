/*
 * Preloads page content for an xp page and hands it to a listener that may attach before or after
 * the load finishes. preload records a wrapper per pageId, then reads a local file or downloads an
 * http(s) URL into the app's version directory and reads that file; reading runs on the
 * AppExecutors scheduler and delivery on the main thread. Results and errors are stored on the
 * wrapper so attachListener can replay them, and removeRequest drops the wrapper so later results
 * are discarded.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import android.net.Uri
import android.util.SparseArray
import com.common.module.AppExecutors
import com.ixravel.commons.StringUtils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.Call
import org.ixnozo.blackboard.android.utils.FileContextUtils
import org.ixnozo.blackboard.android.utils.FileUtils

object XpPreloader {

    /**
     * Keyed by pageId; a new preload for the same pageId replaces the earlier wrapper.
     */
    private val requests: SparseArray<PreLoadUriListenerWrapper> = SparseArray()

    /**
     * Replays a stored result or error to a late listener; if the load is still running the
     * listener is only saved and is called when the load ends.
     */
    fun attachListener(pageId: Int, listener: PreloadCallback?) {
        val wrapper = requests.get(pageId)
        if (wrapper != null) {
            wrapper.listener = listener
            val result = wrapper.result
            val throwable = wrapper.throwable
            if (result != null) {
                listener?.onSuccess(wrapper.uri, result)
            } else if (throwable != null) {
                notifyError(pageId, wrapper.uri, throwable)
            }
        }
    }

    fun removeRequest(pageId: Int) {
        requests.remove(pageId)
    }

    /**
     * Any scheme other than file, http or https leaves the wrapper without result or error, so no
     * callback fires.
     */
    fun preload(pageId: Int, stackId: Int, uri: Uri) {
        requests.put(pageId, PreLoadUriListenerWrapper(uri, pageId, null, null, null))
        val scheme = uri.scheme
        when {
            StringUtils.equalsNullSafe(scheme, "file") ->
                readFileContent(pageId, uri, uri.path)
            StringUtils.equalsNullSafe(scheme, "http") || StringUtils.equalsNullSafe(scheme, "https") -> {
                val url = uri.toString()
                try {
                    val fileName = url.substring(url.lastIndexOf("/") + 1)
                    val versionInfo = XpStackRegistry.getVersionInfo(stackId)
                    if (versionInfo != null) {
                        // Downloads go to baseDir/appId/version taken from the stack's top
                        // activity, the same layout getXpCache reads.
                        val baseDir = File(File(FileContextUtils.getFileUtils().baseDir, versionInfo.appId), versionInfo.version)
                        OkHttpUtils.get().url(url).build()?.execute(XpDownloadCallback(pageId, uri, baseDir, fileName, baseDir.absolutePath, fileName))
                    } else {
                        notifyError(pageId, uri, IllegalArgumentException("versionInfo not found exception"))
                    }
                } catch (e: Exception) {
                    notifyError(pageId, uri, e)
                }
            }
        }
    }

    private fun readFileContent(pageId: Int, uri: Uri, path: String?) {
        if (path != null) {
            Flowable.create(FileContentSource(path), BackpressureStrategy.LATEST)
                    .subscribeOn(AppExecutors.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FileContentConsumer(pageId, uri))
        } else {
            notifyError(pageId, uri, IllegalArgumentException("path is empty"))
        }
    }

    private fun notifyError(pageId: Int, uri: Uri, e: Throwable) {
        val wrapper = requests.get(pageId)
        // The identity check on the Uri drops errors from a request that was removed or replaced
        // by a newer preload with another Uri instance.
        if (wrapper == null || wrapper.uri !== uri) return
        wrapper.throwable = e
        wrapper?.listener?.onError(uri, wrapper.throwable!!)
    }

    private class FileContentSource constructor(private val path: String) : FlowableOnSubscribe<String> {

        override fun subscribe(emitter: FlowableEmitter<String>) {
            val content = FileUtils.fileToString(File(path))
            // Null or empty content emits nothing, so neither callback fires for an empty file.
            if (StringUtils.isNotEmpty(content)) {
                emitter.onNext(content!!)
            }
        }
    }

    private class FileContentConsumer(private val pageId: Int, private val uri: Uri) : Consumer<Any> {

        override fun accept(t: Any) {
            deliverResult(t as String)
        }

        fun deliverResult(s: String) {
            val wrapper = requests.get(pageId)
            // Same staleness check as notifyError before the result is cached for replay.
            if (wrapper == null || wrapper.uri !== uri) return
            wrapper.result = s
            wrapper?.listener?.onSuccess(uri, s)
        }
    }

    /**
     * The downloaded file is read back through readFileContent, so http pages reach the listener
     * the same way as file pages.
     */
    class XpDownloadCallback(
            private val pageId: Int,
            private val uri: Uri,
            private val file: File,
            private val fileName: String,
            absolutePath: String,
            destFileName: String) : FileCallBack(absolutePath, destFileName) {

        override fun onError(call: Call, e: Exception, id: Int) {
            notifyError(pageId, uri, e)
        }

        override fun onResponse(response: File, id: Int) {
            try {
                readFileContent(pageId, uri, response.absolutePath)
            } catch (e: Exception) {
                notifyError(pageId, uri, e)
            }
        }

        override fun inProgress(progress: Float, total: Long, id: Int) {

        }
    }

    interface PreloadCallback {

        fun onSuccess(uri: Uri, result: String)

        fun onError(uri: Uri, throwable: Throwable)

    }

    data class PreLoadUriListenerWrapper constructor(
            val uri: Uri,
            val pageId: Int,
            var listener: PreloadCallback?,
            var result: String?,
            var throwable: Throwable?
    )

}
