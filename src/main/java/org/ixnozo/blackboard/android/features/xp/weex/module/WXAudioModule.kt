/*
 * Connects a Weex page to native audio features: single-URL playback with status events sent back
 * to JS, a bottom record dialog that uploads a recording and returns its remote URL, playlist
 * dialogs, a playback panel, and AI speech evaluation on one of two platforms. JS methods store
 * their JSCallback in fields. Later native events (the playback listener, the upload subscription,
 * platform callbacks) invoke those callbacks with invokeAndKeepAlive, so one callback can receive
 * many results. Shared state links the calls: audioUrl gates seeking and fills playStart events,
 * recordFile and recordVoiceModel carry a recording from the dialog to the upload, and platform,
 * once fetched by startAIImmediately, decides what stop and URL queries do.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.JsonConverter
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.SingSoundSignResponse
import com.ixravel.logic.model.Homework
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.File
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ValueCallback2
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.ChivoxCallbacks
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.recognition.ChivoxHelper
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound.SpokenEvalManager
import org.ixnozo.blackboard.android.features.message.spoken.helper.audio.EvaluationManager
import org.ixnozo.blackboard.android.features.xp.bottom.AudioPlayBottomPanel
import org.ixnozo.blackboard.android.features.xp.model.RecordVoiceModel
import org.ixnozo.blackboard.android.features.xp.model.TogglePlayModel
import org.ixnozo.blackboard.android.support.audio.PlaybackHost
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog
import org.ixnozo.blackboard.android.support.audio.helper.ArrayPlayListDialogHelper
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Each instance belongs to one Weex instance through mWXSDKInstance. Uploads cast its context to
 * BaseActivity, so recording only works inside such an activity.
 */
class WXAudioModule : WXModule() {
    private var soundUtil: EvaluationManager? = null
    /**
     * Callback from the latest selectAudio call. It receives the JSON of recordVoiceModel once an
     * upload returns a remote URL.
     */
    private var jsCallback: JSCallback? = null
    private var dialog: ReplyRecordDialog? = null
    /**
     * Action returned by the latest upload subscription. It is run before a new upload starts, on
     * a new selectAudio, and when the record dialog is dismissed.
     */
    private var uploadDisposable: Action? = null
    /**
     * Created on the first upload tick and set back to null after errors and on a new selectAudio.
     * While it is non-null, handleUploadFile reuses it instead of creating another.
     */
    private var progressDialog: CircleProgressDialog? = null
    /**
     * There is one playback listener per module, so every playback event goes to the callback from
     * the most recent togglePlayAudio call.
     */
    private var togglePlayAudioJsCallback: JSCallback? = null
    /**
     * URL of the most recent togglePlayAudio call. playStart events report it as both url and id,
     * and seek requests must match it.
     */
    private var audioUrl: String? = null
    /**
     * Set by the record view callback, and null whenever there is no recording with a file.
     * handleUploadFile reads it.
     */
    private var recordFile: RecordFile? = null
    private var playVoiceDelegate: AudioPlayBottomPanel? = null
    /**
     * One instance is reused for every selectAudio call. It is reset at the start of each call, so
     * no fields carry over from the previous one.
     */
    private val recordVoiceModel = RecordVoiceModel()
    private val togglePlayModel = TogglePlayModel()
    private val paramsModel = TogglePlayModel.ParamsModel()
    /**
     * Assigned when the platform fetch in startAIImmediately returns, even when the result is
     * null. It is never cleared, so later stop and URL calls keep using the last platform.
     */
    private var platform: SingSoundSignResponse.AISingPlatform? = null


    @JSMethod
    fun togglePlayAudio(url: String?, callback: JSCallback?) {
        // The callback and URL are stored before the empty check, so even an empty call redirects
        // later playback events and changes what seek compares against.
        togglePlayAudioJsCallback = callback
        audioUrl = url
        if (TextUtils.isEmpty(url)) return
        // The URL is passed as both id and source. Playback events return through
        // absMediaChangedListener.
        AudioPlayerManager.getInstance().play(mWXSDKInstance.context, url, url, absMediaChangedListener)
    }

    @JSMethod
    @Throws(JSONException::class)
    fun selectAudio(params: String?, callback: JSCallback?) {
        // Fields are copied only when the JSON has a "url" key. For example,
        // {"url":"/a.aac","duration":5} opens an existing recording of 5000 ms with a Delete
        // button. Params without "url" leave the model reset and open an empty recorder with a
        // Save button.
        jsCallback = callback
        recordVoiceModel.reset()
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            if (SafeJson.hasKey(json, "url")) {
                recordVoiceModel.remoteUrl = SafeJson.optStringOrEmpty(json, "remoteUrl")
                recordVoiceModel.url = SafeJson.optStringOrEmpty(json, "url")
                recordVoiceModel.id = SafeJson.optStringOrEmpty(json, "id")
                recordVoiceModel.duration = SafeJson.optIntOrZero(json, "duration")
                recordVoiceModel.recordType = SafeJson.optStringOrEmpty(json, "recordType")
            }
        }
        // Dismissing the previous dialog fires its dismiss listener, which runs and clears
        // uploadDisposable before the fields below are reset.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
        recordFile = null
        uploadDisposable?.run()
        // A new dialog is built on every call, so listeners bound to an older dialog no longer
        // receive events through the dialog field.
        val recordDialog = ReplyRecordDialog(mWXSDKInstance.context, R.style.generalDialogStyle)
        dialog = recordDialog
        var url = recordVoiceModel.url

        // A blank or missing url chooses the Save/upload mode in the else branch.
        if (!url.isNullOrBlank()) {
            // duration is stored in seconds, RecordFile expects milliseconds
            val duration = recordVoiceModel.duration * 1000L
            val recordFile = RecordFile(File(url), duration)
            dialog?.setRecordFile(recordFile)
            dialog?.setRightText(R.string.delete, SkinResources.getInstance().getColor2(R.color.import_yellow_color))
            dialog?.setRightClickListenerAndApply(deleteRecordListener)
        } else {
            dialog?.setRightText(R.string.save, SkinResources.getInstance().getColor2(R.color.import_yellow_color))
            dialog?.setRightClickListenerAndApply(uploadRecordListener)
        }

        // Starting a new recording switches the button back to Save/upload, even if the dialog
        // opened in Delete mode. When a recording ends and recordType is "special", the dialog
        // closes at once.
        dialog?.setStatusListener(object : PunchStateListener {
            override fun onStateStart() {
                recordDialog.setRightText(R.string.save, SkinResources.getInstance().getColor2(R.color.import_yellow_color))
                recordDialog.setRightClickListenerAndApply(uploadRecordListener)
            }

            override fun onStateEnd() {
                if (recordVoiceModel.recordType != null && "special" == recordVoiceModel.recordType) {
                    recordDialog.dismiss()
                }
            }
        })
        dialog?.setAudioStatusListener(RecordCardActionListener())
        // On close, the upload subscription is ended and any visible progress dialog is dismissed,
        // so a dismissed dialog leaves no upload running.
        dialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                uploadDisposable?.run()
                uploadDisposable = null
                if (progressDialog == null) {
                    return
                }
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    this@WXAudioModule.progressDialog = null
                }
            }
        })
        // The dialog is shown only when it has a window. The bottom layout is applied after
        // show().
        val window = dialog!!.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogAnimStyle)
            dialog!!.show()
            ContentUtils.setBottomWindowLayout(window)
        }
        // Hooks the record view callback that fills recordFile. An upload needs this hook to find
        // its file.
        setUpReplySpeechActionView()
    }

    private val deleteRecordListener = View.OnClickListener {
        // The record view handles deletion confirmation itself. This listener only triggers it.
        dialog?.getRecordView()?.confirmDelete()
    }
    private val uploadRecordListener = View.OnClickListener {
        handleUploadFile()
    }

    /**
     * The unchecked-cast suppression covers the cast of the upload value to WithProgress<String?>
     * in onValue.
     */
    @Suppress("UNCHECKED_CAST")
    private fun handleUploadFile() {
        val activity = mWXSDKInstance.context as BaseActivity
        // The player is told that the current recording is deleted before the upload starts,
        // whether or not a file exists.
        val needDeletedAudio = ContentUtils.toAudio(recordFile)
        if (null != needDeletedAudio) {
            AudioPlayerManager.getInstance().onAudioDeleted(needDeletedAudio)
        }
        val file = recordFile?.file
        // With no recording, or a file missing on disk, nothing happens: no progress dialog
        // appears and no callback is sent to JS.
        if (null != file && file.exists()) {
            if (progressDialog == null) {
                progressDialog = CircleProgressDialog(mWXSDKInstance.context)
                progressDialog?.show()
                // Progress starts at 3 so the dialog shows movement before the first upload tick.
                progressDialog?.setProgress(3)
            }


            recordFile?.let { record ->
                record.file?.let {
                    recordVoiceModel.url = it.absolutePath
                    recordVoiceModel.id = it.name
                }
                // The duration is converted from milliseconds to rounded seconds, for example 2600
                // ms becomes round(2.6f) = 3.
                val duration = Math.round(record.millis.toLong() / 1000f)
                recordVoiceModel.duration = duration
            }



            // Runs the previous upload's Action first so its results cannot reach the dialogs of
            // this upload.
            uploadDisposable?.run()
            uploadDisposable = Uploader.uploadFile(MediaType.AUDIO, file.absolutePath).subscribe(object : ValueListener.ValueListenerBase<WithProgress<String?>>() {
                override fun onValue(value: WithProgress<String?>?) {
                    handleValue(value as WithProgress<String?>)
                }

                // Exceptions from onUploadValue are logged and not rethrown, so the subscription
                // is not turned into an error.
                fun handleValue(value: WithProgress<String?>) {
                    try {
                        onUploadValue(activity, value)
                    } catch (e: Exception) {
                        Logger2.logStackTrace(e)
                    }
                }

                // After a failure, progressDialog is nulled so the next Save creates a fresh one.
                // It is only dismissed if the activity is still alive.
                override fun onError(error: Throwable) {
                    ToastHelper.ToastUtils.show(R.string.file_upload_error)
                    if (!activity.isActivityDestroyed) {
                        progressDialog?.dismiss()
                    }
                    progressDialog = null
                }
            })
        }
    }

    /**
     * Upload ticks arrive with empty data and a fractional progress, for example 0.42 becomes 42.
     * A non-empty data string is the remote URL and marks completion.
     */
    private fun onUploadValue(activity: BaseActivity, value: WithProgress<String?>) {
        if (activity.isActivityDestroyed) return
        if (StringUtils.isNotEmpty(value.data)) {
            recordVoiceModel.remoteUrl = value.data
            val result = JsonConverter.toJsonFromBean(recordVoiceModel).toString()
            // The callback is kept alive, so a later upload from the same selectAudio call can
            // report again.
            jsCallback?.invokeAndKeepAlive(result)
            progressDialog?.setProgress(100)
            // The 500 ms delay lets the 100% progress show before both dialogs close. Closing the
            // record dialog runs its dismiss listener.
            ContentUtils.postDelayed2({
                if (activity.isActivityDestroyed) return@postDelayed2
                dialog?.dismiss()
                progressDialog?.dismiss()
            }, 500L)
        } else {
            progressDialog?.setProgress((value.progress * 100).toInt())
        }
    }

    private fun setUpReplySpeechActionView() {
        val recordView = dialog?.getRecordView()
        recordView?.setRecordFileCallBack(object : ValueCallback2<RecordFile> {
            override fun accept(arg: RecordFile?) {
                // A recording without a file is stored as null, so handleUploadFile treats it as
                // no recording.
                recordFile = if (arg == null || arg.file == null) null else arg
            }
        })
    }

    override fun onActivityStart() {
        super.onActivityStart()
        // Returning to the activity stops any recording that is still active in an open dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.stopRecording()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        // Leaving the activity stops or releases the evaluator for the platform chosen last.
        // Nothing happens if no platform was ever fetched.
        destroyRecorder()
    }

    @JSMethod
    @Throws(JSONException::class)
    fun autoAIAnalyze(params: String?, callback: JSCallback?) {
        // Params that are not a JSON object are ignored and the callback is never invoked.
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            val classroomId = SafeJson.optStringOrEmpty(json, "classroomId")
            val resultId = SafeJson.optStringOrEmpty(json, "resultId")
            val languageType = SafeJson.optStringOrEmpty(json, "languageType")
            val audioUrl = SafeJson.optStringOrEmpty(json, "audioUrl")
            val assessRef = SafeJson.optStringOrEmpty(json, "assessRef")
            val uploadType = SafeJson.optString2(json, "uploadType", "homework")
            // Only "zh" and "math" count as Chinese. Any other value, including an empty one, is
            // evaluated as non-Chinese.
            val isChinese = languageType == "zh" || languageType == "math"
            // A missing uploadType defaults to "homework". Any other value, for example
            // "exercise", maps to EXERCISE.
            val type: Homework.UploadAIResultType = if (uploadType == "homework") {
                Homework.UploadAIResultType.HOMEWORK
            } else {
                Homework.UploadAIResultType.EXERCISE
            }
            // The platform fetch uses classroomId. AiAnalyzeListener receives everything else,
            // including the JS callback.
            HomeworkRepository.getInstance().fetchAiSpeechPlatform(classroomId).subscribe(AiAnalyzeListener(resultId, assessRef, audioUrl, isChinese, type, callback))
        }
    }

    @JSMethod
    @Throws(JSONException::class)
    fun togglePlayActions(params: String?) {
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            val interval = SafeJson.optIntOrZero(json, "interval")
            val action = SafeJson.optString(json, "action", "")
            val url = SafeJson.optString(json, "url", "")
            // "stop" destroys the player whatever the url. "seek" works only for the URL started
            // last, and a missing interval seeks to 0. Other actions are ignored.
            if ("stop" == action) {
                AudioPlayerManager.getInstance().destroy()
            } else if ("seek" == action && url == audioUrl) {
                AudioPlayerManager.getInstance().seekTo(interval)
            }
        }
    }

    private var audioDialogHelper: PlayListDialogHelper? = null
    private var audioItemsListDialogHelper: ArrayPlayListDialogHelper? = null

    @JSMethod
    @Throws(JSONException::class)
    fun playAudioList(params: String?) {
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            val playIndex = SafeJson.optIntOrZero(json, "playIndex")
            val array = SafeJson.optJsonArray(json, "items")
            val audios = ArrayList<AudioTrackInfo>()
            // Each item becomes a track with its url in the artist field and its duration in the
            // position field. Missing keys give "" and 0.
            for (i in 0 until array.length()) {
                val jsonItem = SafeJson.optJsonObject(array, i)
                val trackInfo = AudioTrackInfo()
                trackInfo.setAlbum("")
                trackInfo.setMediaId("")
                trackInfo.setArtist(SafeJson.optStringOrEmpty(jsonItem, "url"))
                trackInfo.setPosition(SafeJson.optIntOrZero(jsonItem, "duration"))
                audios.add(trackInfo)
            }
            // The helper is created once and reused, so a later call replaces its play data.
            if (audioDialogHelper == null) {
                audioDialogHelper = PlayListDialogHelper(273)
            }
            audioDialogHelper?.setPlayData(mWXSDKInstance.context, audios, playIndex)
        }
    }

    @JSMethod
    @Throws(JSONException::class)
    fun playParagraphAudioList(params: String?) {
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            val playIndex = SafeJson.optIntOrZero(json, "playIndex")
            // itemsList is an array of arrays. Each inner array becomes its own track list, in the
            // same order as the JSON.
            val array = SafeJson.optJsonArray(json, "itemsList")
            val audios = ArrayList<ArrayList<AudioTrackInfo>>()
            for (i in 0 until array.length()) {
                val items = SafeJson.optJsonArray(array, i)
                val itemAudios = ArrayList<AudioTrackInfo>()
                for (j in 0 until items.length()) {
                    val jsonItem = SafeJson.optJsonObject(items, j)
                    val trackInfo = AudioTrackInfo()
                    trackInfo.setAlbum("")
                    trackInfo.setMediaId("")
                    trackInfo.setArtist(SafeJson.optStringOrEmpty(jsonItem, "url"))
                    trackInfo.setPosition(SafeJson.optIntOrZero(jsonItem, "duration"))
                    itemAudios.add(trackInfo)
                }
                audios.add(itemAudios)
            }
            // The helper is created once, like the single-list helper, and reused for later calls.
            if (audioItemsListDialogHelper == null) {
                audioItemsListDialogHelper = ArrayPlayListDialogHelper(273)
            }
            audioItemsListDialogHelper?.setPlayData(mWXSDKInstance.context, audios, playIndex)
        }
    }

    @Throws(JSONException::class)
    private fun invokeLifeData(event: String, `object`: JSONObject, jsCallback: JSCallback?) {
        // Builds {"module","event","params":{"code":200,"data":object}}. The code is always 200,
        // even for errorAIImmediate, so JS must use the event name to detect failures.
        val obj = JSONObject()
        obj.put("module", "XHBAudioListenerModule")
        obj.put("event", event)
        val params = JSONObject()
        params.put("code", 200)
        // Modifies the caller's object by adding an empty "platform" field before nesting it.
        `object`.put("platform", "")
        params.put("data", `object`)
        obj.put("params", params)
        jsCallback?.invokeAndKeepAlive(obj.toString())
    }

    @JSMethod
    fun startAIImmediately(params: String?, callback: JSCallback?) {
        // The three permissions are requested first, and params are parsed only after they are
        // granted. A denial sends an errorAIImmediate event instead.
        PermissionsUtil.requestPermissions(mWXSDKInstance.context, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                if (SafeJson.isJsonObject(params)) {
                    val json = JSONObject(params)
                    val classroomId = SafeJson.optStringOrEmpty(json, "classroomId")
                    val resultId = SafeJson.optStringOrEmpty(json, "resultId")
                    val languageType = SafeJson.optStringOrEmpty(json, "languageType")
                    val assessRef = SafeJson.optStringOrEmpty(json, "assessRef")
                    val uploadType = SafeJson.optString2(json, "uploadType", "homework")
                    val isChinese = languageType == "zh" || languageType == "math"
                    val type: Homework.UploadAIResultType = if (uploadType == "homework") {
                        Homework.UploadAIResultType.HOMEWORK
                    } else {
                        Homework.UploadAIResultType.EXERCISE
                    }

                    // The output WAV file is created before the platform is known. Its path goes
                    // to whichever evaluator is chosen.
                    val audioFile = BlackboardFileUtils.getInstance().createWavFile()
                    val outputWavPath = audioFile.absolutePath

                    HomeworkRepository.getInstance().fetchAiSpeechPlatform(classroomId).subscribe(object : ValueListener.ValueListenerBase<SingSoundSignResponse.AISingPlatform>() {
                        override fun onValue(value: SingSoundSignResponse.AISingPlatform?) {
                            handlePlatform(value as SingSoundSignResponse.AISingPlatform?)
                        }

                        fun handlePlatform(aiPlatform: SingSoundSignResponse.AISingPlatform?) {
                            // The field is set before the branch, so stopAIImmediately and
                            // getAIURLImmediately follow this platform, or do nothing if it is
                            // null.
                            platform = aiPlatform
                            if (aiPlatform != null) {
                                // Other platform values and a null result start nothing and send
                                // nothing to JS.
                                when (aiPlatform) {
                                    SingSoundSignResponse.AISingPlatform.SING_SOUND -> {
                                        SpokenEvalManager.getInstance().submitEvaluation(resultId, assessRef, outputWavPath, isChinese, type, callback)
                                    }
                                    SingSoundSignResponse.AISingPlatform.CHIVOX -> {
                                        val helper = ChivoxHelper.isAvailable
                                        // The Chivox engine is initialised on demand. If
                                        // initialisation reports failure, nothing is enqueued and
                                        // an errorAIImmediate event is sent.
                                        if (!helper) {
                                            // initialize the engine first and enqueue once it reports success
                                            ChivoxHelper.instance?.init(object : ChivoxCallbacks.StateListener {
                                                override fun onStateChanged(result: Boolean) {
                                                    if (result) {
                                                        ChivoxHelper.instance?.enqueue(resultId, assessRef, outputWavPath, isChinese, type, callback)
                                                    } else {
                                                        // The ids are empty because no evaluation was
                                                        // created.
                                                        val ret = JSONObject()
                                                        ret.put("id", "")
                                                        ret.put("resultId", "")
                                                        ret.put("msg", "网络异常")
                                                        invokeLifeData("errorAIImmediate", ret, callback)
                                                    }
                                                }
                                            })
                                        } else {
                                            ChivoxHelper.instance?.enqueue(resultId, assessRef, outputWavPath, isChinese, type, callback)
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }

                        // A failed platform fetch leaves platform unchanged and reports
                        // errorAIImmediate with empty ids.
                        override fun onError(error: Throwable) {
                            super.onError(error)
                            val ret = JSONObject()
                            ret.put("id", "")
                            ret.put("resultId", "")
                            ret.put("msg", "网络异常")
                            invokeLifeData("errorAIImmediate", ret, callback)
                        }
                    })
                }
            }

            // The toast and the JS error event are both sent, so the page learns of the denial
            // even if the toast is not seen.
            override fun onDenied(permission: Array<String>) {
                ToastHelper.ToastUtils.show(R.string.permission_toast)
                val ret = JSONObject()
                ret.put("id", "")
                ret.put("resultId", "")
                ret.put("msg", "权限异常")
                invokeLifeData("errorAIImmediate", ret, callback)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
    }

    @JSMethod
    fun stopAIImmediately() {
        destroyRecorder()
    }

    private fun destroyRecorder() {
        // SING_SOUND only stops recording, while CHIVOX releases the whole helper. This is why
        // startAIImmediately checks isAvailable and initializes the engine again when needed.
        if (platform != null) {
            when (platform) {
                SingSoundSignResponse.AISingPlatform.SING_SOUND -> {
                    SpokenEvalManager.getInstance().stopRecording()
                }
                SingSoundSignResponse.AISingPlatform.CHIVOX -> {
                    ChivoxHelper.release()
                }
                else -> {
                }
            }
        }
    }

    @JSMethod
    @Throws(JSONException::class)
    fun getAIURLImmediately(params: String?, callback: JSCallback?) {
        if (SafeJson.isJsonObject(params)) {
            val json = JSONObject(params)
            val id = SafeJson.optStringOrEmpty(json, "id")
            if (platform != null) {
                when (platform) {
                    SingSoundSignResponse.AISingPlatform.SING_SOUND -> {
                        SpokenEvalManager.getInstance().fetchAudioFile(id, callback)
                    }
                    SingSoundSignResponse.AISingPlatform.CHIVOX -> {
                        ChivoxHelper.instance?.queryAudioFile(id, callback)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    @JSMethod
    @Throws(JSONException::class)
    fun showAudioPanel(jsonString: String) {
        if (SafeJson.isJsonObject(jsonString)) {
            val params = JSONObject(jsonString)
            // autoPlay defaults to false and url to "". The panel is created once and reopened
            // with the new values on each call.
            val autoPlay = SafeJson.optBoolean(params, "autoPlay", false)
            val url = SafeJson.optStringOrEmpty(params, "url")
            if (playVoiceDelegate == null) {
                playVoiceDelegate = AudioPlayBottomPanel()
            }
            playVoiceDelegate?.let {
                it.open(mWXSDKInstance, autoPlay, url)
                it.show()
            }
        }
    }

    /**
     * Created on first playback, and one instance is kept for the module's lifetime. Forcing it
     * builds the listener below.
     */
    private val absMediaChangedListener: PlaybackHost by lazy {
        PlaybackHost(0).apply {
            setListener(onMediaChangedListener)
        }
    }

    private val onMediaChangedListener: PlaybackHost.PlaybackListener by lazy {
        object : PlaybackHost.PlaybackListener {
            /**
             * Reports playStart with url and id both set to audioUrl, not the id passed in,
             * because the player was started with the URL as its id.
             */
            override fun onTrackChanged(id: String?) {
                togglePlayModel.reset()
                paramsModel.reset()
                paramsModel.url = audioUrl
                paramsModel.id = audioUrl
                togglePlayModel.event = PLAY_START
                togglePlayModel.params = paramsModel
                val result = JsonConverter.toJsonFromBean(togglePlayModel).toString()
                togglePlayAudioJsCallback?.invokeAndKeepAlive(result)
            }

            /**
             * Pause and stop events send reset params, so JS gets only the event name.
             */
            override fun onPause() {
                togglePlayModel.reset()
                paramsModel.reset()
                togglePlayModel.event = PLAY_PAUSE
                togglePlayModel.params = paramsModel
                val result = JsonConverter.toJsonFromBean(togglePlayModel).toString()
                togglePlayAudioJsCallback?.invokeAndKeepAlive(result)
            }

            override fun onProgress(progress: Long, duration: Long, playIndex: Int) {
                togglePlayModel.reset()
                paramsModel.reset()
                // Progress is a fraction capped at 1. A duration of 0 or less reports a fraction
                // of 0.
                paramsModel.process = if (duration > 0) Math.min(1f, progress / (duration * 1f)) else 0f
                paramsModel.duration = playIndex
                togglePlayModel.event = PLAY_PROCESS
                togglePlayModel.params = paramsModel
                val result = JsonConverter.toJsonFromBean(togglePlayModel).toString()
                Logger2.logInfo("result is $result")
                togglePlayAudioJsCallback?.invokeAndKeepAlive(result)
            }

            override fun onStop() {
                togglePlayModel.reset()
                paramsModel.reset()
                togglePlayModel.event = PLAY_FINISH
                togglePlayModel.params = paramsModel
                val result = JsonConverter.toJsonFromBean(togglePlayModel).toString()
                togglePlayAudioJsCallback?.invokeAndKeepAlive(result)
            }
        }
    }

    /**
     * Event names sent to JS in the "event" field of TogglePlayModel for togglePlayAudio
     * callbacks.
     */
    companion object {
        private const val PLAY_START = "playStart"
        private const val PLAY_PROCESS = "playProcess"
        private const val PLAY_PAUSE = "playPause"
        private const val PLAY_FINISH = "playFinish"
    }
}
