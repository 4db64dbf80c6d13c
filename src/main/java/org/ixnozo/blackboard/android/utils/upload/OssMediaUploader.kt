/*
 * Uploads local image, audio, video and document files to OSS buckets through one OSS client that
 * is built on first use and shared by all tasks. upload hands each MediaUploadTask to a background
 * executor. That task first creates the client or refreshes its STS credentials under a lock, then
 * routes by media type. Images may be converted from WebP and compressed on a serial executor
 * before imageUpload, and every upload that starts goes through uploadToOss. uploadToOss hashes
 * the file, then starts a resumable upload that reports progress, the result URL or failure to the
 * constructor's listener. Each stage returns a CancellableFuture that passes cancel on to the
 * stage it wraps.
 */
package org.ixnozo.blackboard.android.utils.upload

import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.SystemClock
import android.text.TextUtils

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.google.common.collect.Maps
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.network.CancellableFuture
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.MediaUploadTask
import com.ixravel.core.network.MediaUploaderFactory
import com.ixravel.core.network.OssConfig
import com.ixravel.coremedia.core.Starter
import com.ixravel.logic.entity.Myself

import io.reactivex.Observable

import java.io.File
import java.util.UUID

import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.utils.AppInfoUtils
import org.ixnozo.blackboard.android.utils.BitmapUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers
import org.ixnozo.blackboard.android.utils.WebpImageUtils

/**
 * Progress, success and failure for every task go to the one listener passed in here, so one
 * instance serves all uploads that share this listener and client.
 */
class OssMediaUploader(private val listener: MediaUploaderFactory.UploaderListener) : MediaUploaderFactory.Uploader {
    /**
     * Created lazily inside the synchronized block in upload, then reused, so timeouts, retry
     * count and endpoint are fixed by the first task.
     */
    private var oss: OSS? = null
    /**
     * Holds the expiration string of the credentials currently installed in the client, so a task
     * carrying a new expiration triggers a provider swap.
     */
    private var expirationCache = ""

    /**
     * Returns at once, before the background task has chosen a branch. The returned cancel reaches
     * only the inner future assigned by the time cancel is called.
     */
    override fun upload(task: MediaUploadTask): CancellableFuture {
        var future: CancellableFuture? = null
        DeviceDependence.current.taskExecutor.execute(object : Task {
            override fun execute() {
                // Locks on the uploader instance, not the anonymous Task, so concurrent uploads
                // cannot both build a client or interleave credential updates.
                synchronized(this@OssMediaUploader) {
                    val credential = task.ossCredential
                    if (oss == null) {
                        expirationCache = credential.expiration
                        val credentialProvider = OSSStsTokenCredentialProvider(credential.accessKeyId, credential.accessKeySecret, credential.securityToken)
                        val conf = ClientConfiguration()
                        conf.setConnectionTimeout(15000) // 连接超时
                        conf.setSocketTimeout(15000) // socket超时
                        conf.setMaxConcurrentRequest(5) // 最大并发请求数
                        conf.setMaxErrorRetry(2) // 失败后最大重试次数
                        OSSLog.enableLog()
                        oss = OSSClient(Starter.getContext(), DeviceDependence.current.serverConfig.getEndpoint(), credentialProvider, conf)
                    } else {
                        // 检查是否过期
                        if (TextUtils.isEmpty(expirationCache) || expirationCache != credential.expiration) {
                            // For example, a cached "A" and a task carrying "B" install the task's
                            // key, secret and token in the existing client instead of rebuilding
                            // it.
                            expirationCache = credential.expiration
                            oss?.updateCredentialProvider(OSSStsTokenCredentialProvider(credential.accessKeyId, credential.accessKeySecret, credential.securityToken))
                        }
                    }
                }

                when (task.mediaType) {
                    MediaType.IMAGE -> {
                        // WebP input is re-encoded as JPEG in the image cache dir, named from the
                        // file's base name; if conversion returns false the original path is kept.
                        if (WebpImageUtils.isWebpFile(task.filePath)) {
                            val newPath = BlackboardFileUtils.getInstance().imageCacheDir
                            val outputPath = File(newPath, baseName(task.filePath) + ".jpg").absolutePath
                            task.filePath = if (!WebpImageUtils.convertWebpToJpeg(task.filePath, outputPath)) task.filePath else outputPath
                        }
                        // 10 * 1024 * 1024 is 10,485,760 bytes, so an 11 MB image takes the
                        // compress path even when compression was not requested.
                        if (task.isCompressUpload || File(task.filePath).length() > 10 * 1024 * 1024) {
                            future = compressAndUpload(task)
                        } else {
                            future = imageUpload(task)
                        }
                    }
                    MediaType.AUDIO -> {
                        // Only audio checks for the file before uploading; a missing file reports
                        // failure at once and leaves future null.
                        val isFileExist = fileExists(task)
                        if (!isFileExist) {
                            listener.onFailed(task)
                        } else {
                            val ossObjectName = task.folder + File.separator + UUID.randomUUID().toString() + "." + FileUtil.getExtension(task.filePath)
                            future = uploadToOss(DeviceDependence.current.serverConfig.getOssAudio(), ossObjectName, task.filePath, task)
                        }
                    }
                    MediaType.VIDEO -> {
                        // A file without an extension is named with "mp4", so the object key still
                        // ends in a suffix.
                        var ext = FileUtil.getExtension(task.filePath)
                        if (StringUtils.isEmpty(ext)) {
                            ext = "mp4"
                        }
                        val ossObjectName = task.folder + File.separator + UUID.randomUUID().toString() + "." + ext
                        future = uploadToOss(DeviceDependence.current.serverConfig.getOssVideo(), ossObjectName, task.filePath, task)
                    }
                    MediaType.DOCUMENT, MediaType.FILE -> {
                        val ossObjectName = task.folder + File.separator + UUID.randomUUID().toString() + "." + FileUtil.getExtension(task.filePath)
                        future = uploadToOss(DeviceDependence.current.serverConfig.getOssFile(), ossObjectName, task.filePath, task)
                    }
                    else -> {}
                }
            }
        })
        return object : CancellableFuture {
            override fun cancel() {
                future?.cancel()
            }
        }
    }

    // 压缩在串行线程中执行，完成后再上传
    private fun compressAndUpload(task: MediaUploadTask): CancellableFuture {
        val compressTask = CompressTask(task)
        // AsyncTask.SERIAL_EXECUTOR runs its runnables one at a time in submission order across
        // the process, so large images are compressed one after another.
        AsyncTask.SERIAL_EXECUTOR.execute(compressTask)
        return compressTask
    }

    private inner class CompressTask(private val task: MediaUploadTask) : CancellableFuture, Runnable {
        private var cancelled: Boolean = false
        private var delegate: CancellableFuture? = null

        override fun run() {
            // Cancelled is checked before compression and again before upload, so cancel during
            // compression still stops the upload from starting.
            if (this.cancelled) {
                return
            }
            Logger2.logInfo("开始压缩：原图大小 -- " + File(this.task.filePath).length() / 1024 + "k")
            val file: File
            val start = SystemClock.elapsedRealtime()
            if (this.task.isCompressUpload) {
                val files = (BitmapUtils(Starter.getContext()) as BitmapUtils).compressImages(listOf<String>(this.task.filePath))
                // Results are looked up by the original path; a null map or missing entry falls
                // back to the uncompressed file.
                file = files?.get(this.task.filePath) ?: File(this.task.filePath)
            } else {
                // Reached when compression was not requested but the file exceeds 10 MB.
                val files = (BitmapUtils(Starter.getContext()) as BitmapUtils).shrinkOversizedImages(listOf<String>(this.task.filePath))
                file = files?.get(this.task.filePath) ?: File(this.task.filePath)
            }
            // Overwrites the task's path so imageUpload and the listener see the compressed file.
            this.task.filePath = file.absolutePath

            Logger2.logInfo("压缩结束：压缩用时 -- " + (SystemClock.elapsedRealtime() - start))
            if (this.cancelled) {
                return
            }
            this.delegate = imageUpload(this.task)
        }

        override fun cancel() {
            cancelled = true
            delegate?.cancel()
        }
    }

    /**
     * Used only by the audio branch.
     */
    private fun fileExists(task: MediaUploadTask): Boolean {
        return File(task.filePath).exists()
    }

    private fun imageUpload(task: MediaUploadTask): CancellableFuture {
        Logger2.logInfo("开始上传")
        val options = BitmapFactory.Options()
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(task.filePath, options) // 获取宽高
        task.width = options.outWidth
        task.height = options.outHeight
        // Size in whole KB by integer division: 2,500 bytes gives 2.
        task.fileSize = File(task.filePath).length() / 1024
        // The object key always ends in ".jpg" whatever the decoded format; the folder prefix is
        // added only when a folder is set.
        var ossObjectName = UUID.randomUUID().toString() + ".jpg"
        if (!StringUtils.isEmpty(task.folder)) {
            ossObjectName = task.folder + File.separator + ossObjectName
        }
        return uploadToOss(DeviceDependence.current.serverConfig.getOssImage(), ossObjectName, task.filePath, task)
    }

    /**
     * Keeps the text before the first dot: "photo.v2.webp" gives "photo", so the converted file is
     * "photo.jpg".
     */
    private fun baseName(filePath: String): String {
        val file = File(filePath)
        val fileName = file.name
        val nameParts = fileName.split(".")
        return if (nameParts.isNotEmpty()) {
            nameParts[0]
        } else {
            fileName
        }
    }

    fun uploadToOss(ossConfig: OssConfig, ossObjectName: String, filePath: String, task: MediaUploadTask): CancellableFuture {
        var future: OSSAsyncTask<ResumableUploadResult>? = null
        // The MD5 is computed in this Observable, composed through RxSchedulers.backgroundToMain,
        // and the upload request is built in the subscriber once the hash arrives.
        val disposable = Observable.create<String> { emitter ->
                try {
                    val md5 = BinaryUtil.calculateMd5Str(filePath)
                    emitter.onNext(md5)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                    // A failed hash emits an empty string, so the upload still starts with an
                    // empty x:md5 variable.
                    emitter.onNext("")
                }
            }.compose(RxSchedulers.backgroundToMain<String>()).subscribe { calculatedMD5: String ->
                val path = AppInfoUtils.getInstance().dataDir
                val request: ResumableUploadRequest
                // With the app data dir as record directory the request can save resume records;
                // without it, the shorter constructor is used.
                if (path.exists() && path.isDirectory) {
                    request = ResumableUploadRequest(ossConfig.getBucketName(), ossObjectName, filePath, path.absolutePath)
                } else {
                    request = ResumableUploadRequest(ossConfig.getBucketName(), ossObjectName, filePath)
                }
                val callbackMap = Maps.newHashMapWithExpectedSize<String, String>(2)
                // These callback variables go with the request for server-side callback handling,
                // carrying the user id and the MD5.
                callbackMap.put("x:userId", Myself.get().getUserId())
                callbackMap.put("x:md5", calculatedMD5)
                request.setCallbackVars(callbackMap)
                // Uploaded parts are kept on cancel, so a later upload with the same record
                // directory can resume instead of restarting.
                request.setDeleteUploadOnCancelling(false)

                // Reports the fraction done, for example 512 of 2,048 bytes gives 0.25.
                request.progressCallback = OSSProgressCallback<ResumableUploadRequest> { request1, currentSize, totalSize ->
                    listener.onUploading(task, currentSize.toDouble() / totalSize)
                }
                // The OSS task is stored only once the hash is ready; a cancel before that point
                // is handled by disposing the MD5 stream.
                future = oss?.asyncResumableUpload(request, object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
                    override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                        Logger2.logInfo("resumableUpload success!")
                        val resultUrl = "https://" + ossConfig.getDomainName() + "/" + ossObjectName
                        // Size is re-read from disk and rounded down to KB with a floor of 1, so a
                        // 300-byte file reports 1.
                        task.fileSize = Math.max(File(filePath).length() / 1024, 1L)
                        listener.onSucceeded(task, resultUrl)
                    }

                    override fun onFailure(request: ResumableUploadRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        // 请求异常
                        if (serviceException != null) {
                            // Only service errors are logged; client errors such as network
                            // failures reach onFailed without logging.
                            Logger2.logWarning("ErrorCode:" + serviceException.errorCode)
                            Logger2.logWarning("RequestId:" + serviceException.requestId)
                            Logger2.logWarning("HostId:" + serviceException.hostId)
                            Logger2.logWarning("RawMessage:" + serviceException.rawMessage)
                        }
                        listener.onFailed(task)
                    }
                })
            }

        return object : CancellableFuture {
            override fun cancel() {
                // Cancels the OSS task if one started and disposes the hash stream, so cancel
                // works both before and after the request is built.
                future?.cancel()
                disposable?.dispose()
            }
        }
    }
}
