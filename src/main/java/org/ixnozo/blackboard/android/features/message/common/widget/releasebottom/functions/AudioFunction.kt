/*
 * Adds a recording entry to the bottom bar. Clicking it opens a full-screen, non-cancelable dialog
 * around an AddUltimateRecordBottomView. Each file that is recorded, reloaded or accepted from the
 * bus is turned into an Audio and reported to the AudioListener. The audio field is the state
 * every path shares: setCurrentAudio, the bus subscription and the view callbacks write it, and
 * showRecordDialog reads it to preload the view. recordPanel and recordView exist only while the
 * dialog is shown, so the view-facing methods act only between a click and a dismissal. release
 * drops the SELECT_AUDIO bus subject registered at construction.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastUtils
import com.ixravel.coremedia.AudioController
import com.ixravel.logic.model.Audio
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ValueCallback2
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchCardActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File

/**
 * The name is read from the application's resources during construction, so
 * MainApplication.getAppInstance() must already be usable when this object is created.
 */
class AudioFunction : BottomFunction(
    R.drawable.bottom_record_func_selector,
    MainApplication.getAppInstance().resources.getString(R.string.bottom_audio_name),
    R.string.voice_20032_8) {

    /**
     * onAudioRecorded fires at both the start and the end of a recording with the current audio,
     * while onRecordSaved fires each time a new Audio has just been built.
     */
    interface AudioListener {
        fun onAudioRecorded(audio: Audio?)
        fun onRecordSaved(audio: Audio?)
    }

    private var dialog: Dialog? = null
    private var recordPanel: View? = null
    private var recordView: AddUltimateRecordBottomView? = null
    private var listener: AudioListener? = null
    private var audio: Audio? = null

    init {
        clickAction = AudioClickAction()

        // Files arriving on this instance's SELECT_AUDIO subject are accepted only if
        // AudioController can prepare them, and the duration is read after prepare; a rejected
        // file shows a toast and leaves audio untouched.
        val subject = RxBusUtils.getOrCreateSubject(this, "SELECT_AUDIO", File::class.java)
        subject.subscribe { file ->
            val controller = AudioController.get()
            if (controller.prepare(file.absolutePath)) {
                val record = RecordFile(file, AudioController.get().audioDuration())
                audio = ContentUtils.toAudio(record)
                listener?.onRecordSaved(audio)
            } else {
                ToastUtils.show(R.string.unsupport_type)
            }
        }
    }

    private val recordStatusListener = object : PunchStateListener {
        // At start this still reports the audio held before the new recording, since nothing here
        // replaces audio first.
        override fun onStateStart() {
            listener?.onAudioRecorded(audio)
        }
        override fun onStateEnd() {
            listener?.onAudioRecorded(audio)
        }
    }

    private val audioStatusListener = object : PunchCardActionListener {
        override fun onLoadStart() {
        }

        override fun onLoadSuccess() {
        }

        override fun onLoadFailure() {
        }

        // Rebuilds audio from whatever record file the view holds at this moment; the other load
        // callbacks do nothing.
        override fun onLoadMore() {
            val record = recordView?.recordFile
            audio = ContentUtils.toAudio(record)
            listener?.onRecordSaved(audio)
        }

        override fun onRefresh() {
        }
    }

    private val recordFileCallback = object : ValueCallback2<RecordFile> {
        override fun accept(record: RecordFile?) {
            // A null record is ignored, so the previous audio is kept and the listener is not
            // called.
            if (record != null) {
                audio = ContentUtils.toAudio(record)
                listener?.onRecordSaved(audio)
            }
        }
    }

    override fun release() {
        RxBusUtils.removeSubject(this, "SELECT_AUDIO")
    }

    fun setCurrentAudio(audio: Audio?) {
        this.audio = audio
    }

    fun setAudioListener(listener: AudioListener) {
        this.listener = listener
    }

    inner class AudioClickAction : BottomFunction.ClickAction {
        override fun onClick4(context: Context) {
            showRecordDialog(context as Activity)
        }
    }

    fun setOpenUpload(openUpload: Boolean) {
        recordView?.setOpenUpload(openUpload)
    }

    fun stopRecording() {
        recordView?.autoStopRecording()
    }

    /**
     * Returns false whenever no dialog view exists, which lets dismissIfIdle and the panel tap
     * handler dismiss freely.
     */
    fun isRecording(): Boolean {
        return recordView?.isRecording ?: false
    }

    fun setRightButton(resId: Int, listener: View.OnClickListener?) {
        recordView?.setRightTextView(resId, SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color))
        recordView?.rightTextView?.setOnClickListener(listener)
    }

    fun dismissIfIdle() {
        if (!isRecording()) {
            dialog?.dismiss()
        }
    }

    private fun showRecordDialog(activity: Activity) {
        val inflater = activity.layoutInflater
        recordPanel = inflater.inflate(R.layout.view_release_record_panel, null)
        // A new panel and view are inflated on every open, replacing any previous references.
        recordView = recordPanel?.findViewById<View>(R.id.record_view) as AddUltimateRecordBottomView
        recordView?.setHideMarkView(false, 0)
        recordView?.isClickable = true
        // The stored audio's id is used as the file path and its duration is multiplied by 1000,
        // so a duration of 15 becomes 15000L.
        if (audio != null) {
            recordView?.setRecordFile(RecordFile(File(audio?.id ?: ""), (audio?.duration ?: 0) * 1000L))
        }

        recordView?.setOnAudioRecordStatusListener(audioStatusListener)
        recordView?.setOnRecordStatusListener(recordStatusListener)
        recordView?.setRecordFileCallBack(recordFileCallback)

        dialog = Dialog(activity, R.style.transparentDialogStyle)
        // Built-in canceling is off, so the back key handler and the panel tap below decide when
        // the dialog closes.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setContentView(recordPanel!!)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Back is handled only on ACTION_UP so one press acts once; while recording it asks for
        // confirmation instead of closing, and returning true consumes the event.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (isRecording()) {
                        confirmAbort(activity)
                    } else {
                        dialog?.dismiss()
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Clearing the references turns setOpenUpload, stopRecording and setRightButton into
        // no-ops and makes isRecording return false until the next open.
        dialog?.setOnDismissListener {
            recordPanel = null
            recordView = null
        }
        recordPanel?.setOnClickListener {
            if (!isRecording()) {
                dialog?.dismiss()
            }
        }
        dialog?.show()
    }

    /**
     * The prompt appears only for a FragmentActivity, so with any other Activity a back press
     * during recording does nothing. Abort closes the prompt, stops recording and then closes the
     * record dialog, which needs the qualified name because the click parameter shadows the dialog
     * field.
     */
    private fun confirmAbort(context: Context) {
        if (context is FragmentActivity) {
            CommonDialogService.peekInstance()
                .createDialog(context)
                .setMessage(context.getString(R.string.mention_if))
                .addButton(R.string.record_abort, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                        stopRecording()
                        this@AudioFunction.dialog?.dismiss()
                    }
                })
                .addButton(R.string.record_continue, ContinueDialogCallback())
                .show(context.supportFragmentManager, CommonDialogService::class.java.name)
        }
    }
}
