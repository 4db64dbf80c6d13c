/*
 * Queues AI spoken-assessment uploads and runs each one as a chain of callbacks. A task first
 * downloads a remote audio file if it has one, then fetches a websocket sign link for Chinese or
 * English, submits the audio and reference text to the assessment service, and reports the outcome
 * to HomeworkRepository. enqueueUpload gives a Producer and a Consumer to a shared executor: the
 * producer puts an UploadTask into a bounded TaskQueue and the consumer drains it, pausing between
 * tasks. Each UploadTask keeps its own mutable content and file path, which later steps read.
 * Every caller goes through the one lazy instance, so all share one executor and one queue.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import com.melnofen.ai_service.AiRequest
import com.melnofen.ai_service.AsrCallback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.WsType
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResult
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * The constructor is private; callers use the companion's instance.
 */
class AiSpeechUploadHelper private constructor() {
    //线程池
    private val executor =
        ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 30L, TimeUnit.SECONDS,
                           LinkedBlockingQueue<Runnable>())

    /**
     * Holds at most three waiting UploadTask objects.
     */
    private val taskQueue = TaskQueue(3)

    /**
     * Schedules one upload. resultId names the homework result that receives the outcome, and isCH
     * selects the Chinese evaluator and sign link; false selects English.
     */
    fun enqueueUpload(
        resultId: String,
        content: String,
        filePath: String,
        isCH: Boolean,
        updateType: Homework.UploadAIResultType
    ) {
        // The executor has zero core threads and an unbounded work queue, so ThreadPoolExecutor
        // never grows past one worker and runs submitted runnables one at a time in submission
        // order. The producer submitted here therefore finishes its put before this consumer
        // starts. An idle worker ends after 30 seconds.
        executor.execute(taskQueue.newProducer(resultId, content, filePath, isCH, updateType))
        // A new consumer per call drains whatever is queued when it runs, including tasks that
        // earlier calls left behind.
        executor.execute(taskQueue.newConsumer())
    }

    class TaskQueue constructor(capacity: Int) {

        private val queue: BlockingQueue<UploadTask> = LinkedBlockingQueue(capacity)

        fun newProducer(
            resultId: String,
            content: String,
            filePath: String,
            isCH: Boolean,
            updateType: Homework.UploadAIResultType
        ): Runnable {
            return Producer(
                UploadTask(
                    resultId,
                    content = content,
                    filePath = filePath,
                    isCH = isCH,
                    updateType = updateType
                )
            )
        }

        fun newConsumer(): Runnable {
            return Consumer()
        }

        private inner class Consumer : Runnable {
            override fun run() {
                // Loops only until it sees an empty queue, so one consumer may handle several
                // tasks while a later one finds nothing and returns at once.
                while (!queue.isEmpty()) {
                    try {
                        val task = queue.take()
                        // upload returns after starting the first request; the later steps run in
                        // the request callbacks.
                        task?.upload()
                        Logger2.logInfo(">>>> consume >>> size=${queue.size} ${Thread.currentThread()}")
                        // Waits 3000 ms after each task before checking the queue again, spacing
                        // out requests to the service.
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) {
                        Logger2.logDebug(">>>> consume Exception >>> $e")
                        // An interrupt ends this consumer, and any tasks still queued are left for
                        // the next consumer.
                        break
                    }
                }
            }

        }

        private inner class Producer constructor(private val task: UploadTask) : Runnable {

            override fun run() {
                try {
                    // put blocks while the queue already holds three tasks, until a consumer takes
                    // one.
                    queue.put(task)
                    Logger2.logInfo(">>>> produce >>> size=${queue.size}  ${Thread.currentThread()}")
                } catch (e: InterruptedException) {
                    Logger2.logDebug(">>>> produce Exception >>> $e")
                }

            }
        }
    }

    /**
     * One upload job. content and filePath are var because submitToService rewrites content and a
     * successful download replaces filePath with the local file's path.
     */
    class UploadTask constructor(
        private val resultId: String,
        private var content: String,
        private var filePath: String,
        private val isCH: Boolean,
        private val updateType: Homework.UploadAIResultType,
    ) {

        fun upload() {
            Logger2.logInfo("开始上传AI口语评测，$this")
            // A path starting with "http" is downloaded first; any other path is used directly as
            // a local audio file.
            if (filePath.startsWith("http")) {
                downloadFile(filePath)
            } else {
                fetchLink(if (isCH) WsType.ZH else WsType.EN)
            }
        }

        private fun cleanText(text: String): String {
            return replaceAll(text, "", "")
        }

        private fun replaceAll(input: String, regex: String, replacement: String): String {
            return Pattern.compile(regex).matcher(input).replaceAll(replacement)
        }

        private fun submitToService(link: String) {
            content = cleanText(content)
            // 中文评测为 2，英文评测为 4
            val evaluatorType = if (isCH) 2 else 4
            val request = AiRequest.RequestBuilder(evaluatorType, link)
                .setAssessRef(content) // 测评文本
                .setFilePath(filePath) // 指定已录制好的音频文件路径
                .setDebug(true) // 启用 sdk 日志可见
                .setCallback(object : AsrCallback {
                    override fun onSuccess(resultJson: String?) {
                        // A success passes an empty message and error code 0.
                        handleResult(true, "", 0, resultJson)
                    }

                    override fun onFailure(message: String?, errorCode: Int) {
                        // A failure passes empty JSON, and handleResult still uploads a result
                        // marked unsuccessful.
                        handleResult(false, message, errorCode, "")
                    }
                })
                .build()
            request.send()
        }

        private fun downloadFile(url: String) {
            val url1 = url
            // The local name is the MD5 of the URL plus the URL's extension, so the same URL
            // always maps to the same file in the audio download directory.
            val fileName = ContentUtils.md5(url1) + "." + VideoUrlUtils.getFileExtension(url1)
            val dirPath = BlackboardFileUtils.getInstance().getAudioDownloadDir()
            val file = File(dirPath, fileName)
            OkHttpUtils.get().url(url1).build().execute(object :
                                      FileCallBack(file.getParent(), file.getName()) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // A download error goes straight to handleResult with code -1, and no sign
                    // link is fetched.
                    handleResult(false, "文件加载出错：$url", -1, "")
                }

                override fun onResponse(response: File, id: Int) {
                    // Points filePath at the downloaded file so that submitToService sends local
                    // audio.
                    filePath = response.absolutePath
                    fetchLink(if (isCH) WsType.ZH else WsType.EN)
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {}
            })
        }


        private fun fetchLink(wsType: WsType) {
            HomeworkRepository.getInstance().fetchWebsocketSign(wsType)
                .subscribe(object :
                       ValueListener.ValueListenerBase<String>() {
                    override fun onValue(link: String?) {
                        // A null or empty link is reported as a failure, the same as a request
                        // error, so the task still reports a result.
                        if (StringUtils.isNotEmpty(link)) {
                            submitToService(link!!)
                        } else {
                            handleResult(false, "获取链接出错", -1, "")
                        }
                    }

                    override fun onError(th: Throwable?) {
                        handleResult(false, "获取链接出错", -1, "")
                    }
                })
        }

        /**
         * Every outcome passes through here. The result is uploaded first, with a null JSON turned
         * into an empty string, and then it is logged.
         */
        private fun handleResult(success: Boolean, message: String?, errorCode: Int, resultJson: String?) {
            submitResult(resultJson ?: "", success)
            logResult(success, message, errorCode, resultJson)
        }

        private fun submitResult(resultJson: String, success: Boolean) {
            // Uploads both successes and failures with the TAL platform tag and the task's
            // updateType. Only the returned value is logged, since no error handler is overridden.
            HomeworkRepository
                .getInstance()
                .uploadAiResult(
                    resultId,
                    resultJson,
                    success,
                    SingSoundSignResponse.AISingPlatform.TAL,
                    updateType
                )
                .subscribe(object : ValueListener.ValueListenerBase<HomeworkResult>() {
                    override fun onValue(value: HomeworkResult) {
                        Logger2.logInfo("口语评测 submitAiSpeechResult onValue :${value.id}")
                    }
                })
        }

        private fun logResult(
            success: Boolean,
            message: String?,
            errorCode: Int,
            resultJson: String?
        ) {
            // A success with non-empty JSON logs the resultId; every other case logs the resultId
            // followed by the message and the error code.
            if (success && StringUtils.isNotEmpty(resultJson)) {
                Logger2.logInfo("$resultId  resultId:$resultId")
            } else if (StringUtils.isEmpty(resultJson)) {
                Logger2.logInfo("$resultId$message[$errorCode]")
            } else {
                Logger2.logInfo("$resultId$message[$errorCode]")
            }
        }
    }

    companion object {
        val instance: AiSpeechUploadHelper by lazy { AiSpeechUploadHelper() }
    }
}
