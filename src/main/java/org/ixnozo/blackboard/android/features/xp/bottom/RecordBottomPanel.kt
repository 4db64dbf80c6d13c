/*
 * Hosts a voice recorder inside the top page of a Weex instance's context, uploads the finished
 * recording and reports each recorder step to the Weex page as showAudioPanel events. show stores
 * the instance, builds the recorder view once, applies timing limits and statistics keys, and maps
 * the recorder's two listener interfaces onto event names. Pressing the right text view uploads
 * the current record file through Uploader while a CircleProgressDialog shows progress; once a
 * non-empty remote URL arrives, a completeAudio event carries the RecordVoiceModel fields.
 * uploadCall holds the Action returned by each subscription and is shared by uploadFile and
 * cancelUpload.
 */
package org.ixnozo.blackboard.android.features.xp.bottom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.taobao.weex.WXSDKInstance
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.MediaType
import com.ixravel.core.network.Uploader
import com.ixravel.core.network.WithProgress
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchCardActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.features.xp.model.RecordVoiceModel
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.ui.dialog.CircleProgressDialog

class RecordBottomPanel {
    private var panelView: View? = null
    private var recordBottomView: AddUltimateRecordBottomView? = null

    private var uploadCall: Action? = null
    private var instance: WXSDKInstance? = null
    /**
     * Reused across uploads: uploadFile overwrites url, id and duration each time, while event and
     * recordType are sent with whatever values the model already holds.
     */
    private val voiceModel = RecordVoiceModel()
    private var progressDialog: CircleProgressDialog? = null
    /**
     * Filled by applyStatistics; getStatisticsKeys returns this same map, and the recorder view is
     * handed the same map rather than a separate one.
     */
    private val statisticsKeys = HashMap<String, String>()

    fun getStatisticsKeys(): HashMap<String, String> {
        return statisticsKeys
    }

    /**
     * Only the first call that finds a top page builds the view; later calls return before using
     * their timing, upload or statistics arguments.
     */
    fun show(wXSDKInstance: WXSDKInstance,
             openUpload: Boolean,
             saveTitle : String,
             startTime : Long,
             maxTime : Long,
             endTime : Long,
             statistics: JSONObject) {

        this.instance = wXSDKInstance
        val xpPage = wXSDKInstance.context.getXpTopChild() ?: return

        val container = xpPage.pageView.refreshList()
        if (panelView != null) {
            return
        }

        val curView = LayoutInflater.from(xpPage.pageView.activity)
                .inflate(R.layout.layout_record_bottom, container, false)
        panelView = curView
        val recordView = curView.findViewById<View>(R.id.addUltimateRecordBottomView) as AddUltimateRecordBottomView
        recordBottomView = recordView
        recordView.run {
            applyStatistics(statistics, this)
            // A start countdown applies only when it is at least one second and below the maximum:
            // startTime 5 with maxTime 60 applies, startTime 60 with maxTime 60 does not; endTime
            // follows the same rule.
            if(startTime >= 1 && maxTime > startTime){
                setStartBackwardSeconds(startTime)
            }
            if(endTime >= 1 && maxTime > endTime){
                setEndBackwardSeconds(endTime)
            }
            this.setOpenUpload(openUpload)
            // A maximum of zero or less leaves the view's own limit and prompt. Below 60 the
            // prompt uses the seconds text; otherwise it uses whole minutes by integer division,
            // so 45 gives 45 seconds and 150 gives 2 minutes.
            if(maxTime > 0){
                this.setRecordMaxSeconds(maxTime.toInt())
                if(maxTime < 60){
                    this.setCustomPreRecordUpStateText(MainApplication.installExceptionHandler().getString(R.string.spoken_suggest_record_time, maxTime.toString() + " 秒"))
                }else{
                    setCustomPreRecordUpStateText(MainApplication.installExceptionHandler().getString(R.string.spoken_suggest_record_time, (maxTime /60).toString() + " 分钟"))
                }
            }
            // The default save label is set first and replaced only when saveTitle is non-empty.
            setRightTextView(R.string.save, SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color))
            if(saveTitle.length > 0){
                setRightTextView(saveTitle, SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color))
            }
            setHideMarkView(true)
            // The click is reported and the submit statistics entry is passed on before anything
            // else; the upload starts only if the view holds a record file.
            rightTextView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                sendStatistics(this@RecordBottomPanel.statisticsKeys["submit"])
                val recordFile = recordFile ?: return@setOnClickListener
                uploadFile(this.context, recordFile)
            }
            // Each callback only forwards a fixed event string through fireAudioEvent; the Weex
            // page receives those strings, not the callback names.
            this.setOnRecordStatusListener(object : PunchStateListener {
                override fun onStateStart() {
                    // 重新录制
                    fireAudioEvent("rerecord")
                }

                override fun onStateEnd() {
                    // 删除
                    fireAudioEvent("delete")
                }
            })
            this.setOnAudioRecordStatusListener(object: PunchCardActionListener{
                override fun onLoadStart() {
                    // 开始录音
                    fireAudioEvent("recording")
                }

                override fun onLoadSuccess() {
                    //  停止录音
                    fireAudioEvent("stopRecord")
                }

                override fun onLoadFailure() {
                    //  回看
                    fireAudioEvent("review")
                }

                override fun onRefresh() {
                    // 回看录音结束
                    fireAudioEvent("reviewOverPlay")
                }

                override fun onLoadMore() {
                    // 选择音频
                    fireAudioEvent("selectedAudio")
                }
            })
        }
        container.addView(curView)
    }

    /**
     * The map is cleared first, so after each call it holds exactly these four keys, each with the
     * text form of its statistics section.
     */
    private fun applyStatistics(statistics: JSONObject, recordBottomView: AddUltimateRecordBottomView) {
        val startRecord = SafeJson.optJsonObject(statistics, "startRecord")
        val reRecord = SafeJson.optJsonObject(statistics, "reRecord")
        val submit = SafeJson.optJsonObject(statistics, "submit")
        val review = SafeJson.optJsonObject(statistics, "review")
        this.statisticsKeys.clear()
        this.statisticsKeys["startRecord"] = startRecord.toString()
        this.statisticsKeys["reRecord"] = reRecord.toString()
        this.statisticsKeys["submit"] = submit.toString()
        this.statisticsKeys["review"] = review.toString()
        // 绑定统计的key
        recordBottomView.setStatisticsKeySetting(this.statisticsKeys)
    }

    /**
     * Every event carries an empty params map, so the Weex side always finds the params key;
     * nothing is sent when there is no instance or root component.
     */
    private fun fireAudioEvent(event:String){
        val params = HashMap<String, Any>()
        params["event"] = event
        params["params"] = HashMap<String, Any>()
        instance?.rootComponent?.fireEvent(EVENT_SHOW_AUDIO_PANEL, params)
    }

    /**
     * Hides all container children, this panel included, then reveals the panel before calling
     * discardRecord on the recorder.
     */
    fun showPanel() {
        panelView?.run {
            hideOtherViews()
            visibility = View.VISIBLE
            recordBottomView?.discardRecord()
        }
    }

    fun hide() {
        panelView?.visibility = View.GONE
    }

    fun resetRecordView() {
        recordBottomView?.checkAutoStopNotice()
    }

    /**
     * uploadCall is run but not cleared, so a later run reaches the same Action again.
     */
    fun cancelUpload() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        uploadCall?.run()
    }

    private fun hideOtherViews() {
        val xpPage = instance?.context?.getXpTopChild() ?: return
        val container = xpPage.pageView.refreshList()
        val count = container.getChildCount()
        for (i in 0..count) {
            val view = container.getChildAt(i)
            if (view != null && view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
    }
    /**
     * Both early returns leave the dialog and any running upload untouched.
     */
    private fun uploadFile(ctx: Context, recordFile: RecordFile) {
        if (instance == null) {
            return
        }

        val audioFile = recordFile.file ?: return
        voiceModel.url = audioFile.absolutePath
        voiceModel.id = audioFile.name
        // Duration is whole seconds rounded to nearest: 2499 ms gives 2 and 2500 ms gives 3.
        voiceModel.duration = Math.round(recordFile.millis / 1000.0f)

        // Runs the previous subscription's Action before starting a new upload, so uploadCall only
        // ever holds the latest one.
        uploadCall?.run()

        // A dialog still showing from an earlier upload is closed before a new one replaces it;
        // the new dialog starts at 3 so some progress is visible before the first value arrives.
        val pDialog = progressDialog
        if (pDialog?.isShowing == true) {
            pDialog.dismiss()
        }
        progressDialog = CircleProgressDialog(ctx).also { dialog ->
            dialog.show()
            dialog.setProgress(3)
        }

        uploadCall = Uploader.uploadFile(MediaType.AUDIO, audioFile.absolutePath).subscribe(object : ValueListener.Base<WithProgress<String>>() {
            override fun onValue(value: WithProgress<String>) {
                onUploadResult(value)
            }

            // On error the dialog closes, while uploadCall and voiceModel keep their values.
            override fun onError(e: Throwable?) {
                ToastHelper.show(R.string.file_upload_error)
                progressDialog?.dismiss()
            }
        })
    }

    /**
     * Each value is either final or in progress: a non-empty data string is the remote URL of a
     * finished upload; otherwise progress is scaled to percent and truncated, e.g. 0.427 becomes
     * 42.
     */
    private fun onUploadResult(value: WithProgress<String>) {
        val wxInstance = instance
        // Without a stored instance even a finished result takes the else branch and only updates
        // the dialog.
        if (wxInstance != null && StringUtils.isNotEmpty(value.data)) {
            progressDialog?.dismiss()

            voiceModel.remoteUrl = value.data
            val params = HashMap<String, Any>()
            params["event"] = "completeAudio"
            val childParams = HashMap<String, Any?>().apply {
                this["remoteUrl"] = voiceModel.remoteUrl
                this["url"] = voiceModel.url
                this["id"] = voiceModel.id
                this["duration"] = voiceModel.duration
                this["event"] = voiceModel.event
                this["recordType"] = voiceModel.recordType
            }
            params["params"] = childParams
            wxInstance.rootComponent?.fireEvent(EVENT_SHOW_AUDIO_PANEL, params)

            // After reporting, every child of the container is hidden, this panel included.
            hideOtherViews()
        } else {
            progressDialog?.setProgress((value.progress * 100.0).toInt())
        }
    }

    /**
     * Returns first when the instance, its context or the host is missing; otherwise
     * autoStopRecording is called unless showEmpty2 returns true, and the host's refreshing state
     * is switched off in both cases.
     */
    fun restoreRecordState(instance: WXSDKInstance?) {
        instance?:return
        val ctx = instance.context?:return
        val xpHost = ctx.getXpHost()?:return

        if (!xpHost.showEmpty2()) {
            recordBottomView?.autoStopRecording()
        }
        xpHost.setRefreshing(false)
    }

    companion object {
        private const val EVENT_SHOW_AUDIO_PANEL = "showAudioPanel"
    }

}
