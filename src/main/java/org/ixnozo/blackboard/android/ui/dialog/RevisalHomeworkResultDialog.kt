/*
 * Collects a revision comment as typed text plus an optional recorded audio clip and passes both
 * to a listener on confirm. The factory stores the listener, and onViewCreated wires the buttons
 * and registers with the AudioFunction helper. The helper's saved-recording callback flows into
 * setAudio, which keeps the audio field, the helper's current audio and the VoiceView2 display in
 * step. The quick-comments button opens QuickCommentsDialog, and a chosen template replaces the
 * text. Confirm submits the trimmed text and current audio and then calls onBackPressed; pausing
 * stops recording and hides the keyboard.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Audio
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2
import org.ixnozo.blackboard.android.features.message.homework.dialog.QuickCommentsDialog
import org.ixnozo.blackboard.android.model.CommentCommentTemplate

class RevisalHomeworkResultDialog: BaseDialogFragment() {

    interface ResultListener {
        fun submit(content: String, audio: Audio?)
    }

    companion object Factory {
        /**
         * The listener is kept only in this instance's field and nothing puts it in the arguments
         * bundle, so only instances built through this method carry one.
         */
        fun create(listener: ResultListener): RevisalHomeworkResultDialog {
            val dialog = RevisalHomeworkResultDialog()
            dialog.listener = listener
            return dialog
        }
    }

    /**
     * When null, confirm skips submitting and only calls onBackPressed.
     */
    private var listener: ResultListener? = null
    /**
     * The clip currently attached to the comment, or null when none is attached; it is only
     * changed through setAudio.
     */
    private var audio: Audio? = null
    private val releaseBottomFunctions: AudioFunction = AudioFunction()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_revisal_homework_result, container,false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A fully transparent window background means only the inflated layout itself is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_send_voice).setOnClickListener {
            handleClickAudio()
        }
        // The voice view stays hidden until setAudio receives a non-null clip.
        requireView().findViewById<VoiceView2>(R.id.voice_view).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { onBackPressed() }

        requireView().findViewById<TextView>(R.id.btn_quick_comments)
            .setOnClickListener(QuickCommentsClickListener(this))
        requireView().findViewById<TextView>(R.id.btn_confirm)
            .setOnClickListener { handleClickConfirm() }
        releaseBottomFunctions.setAudioListener(object : AudioFunction.AudioListener {
            override fun onRecordSaved(audio: Audio?) {
                // A null clip is ignored here, so a previously attached clip stays.
                audio ?: return
                setAudio(audio)
            }

            override fun onAudioRecorded(audio: Audio?) {
                audio ?: return
                // A new non-null recording detaches the earlier clip until that recording is saved
                // and comes back through onRecordSaved.
                setAudio(null)
            }
        })
    }

    private fun handleClickConfirm() {
        listener?.apply {
            val content = requireView().findViewById<EditText>(R.id.et_message).text.toString()
            // Surrounding whitespace is dropped, so "  ok " becomes "ok"; blank text is still
            // submitted as an empty string.
            this.submit(content.trim(), audio)
        }
        onBackPressed()
    }

    private fun handleClickAudio() {
        context?.run {
            // If clickAction is null nothing opens, but the upload flag and save button below are
            // still set.
            releaseBottomFunctions.clickAction?.onClick4(this)
            releaseBottomFunctions.setOpenUpload(false)
            releaseBottomFunctions.setRightButton(R.string.save) {
                releaseBottomFunctions.dismissIfIdle()
            }
        }
    }

    private class QuickCommentsClickListener(private val dialog: RevisalHomeworkResultDialog) : View.OnClickListener {

        private class TemplateSelectHandler(
            private val context: Context,
            private val clickListener: QuickCommentsClickListener
        ) :
            QuickCommentsDialog.TemplateSelectListener {
            override fun onTemplateSelected(commentTemplate: CommentCommentTemplate) {
                val messageEditText =
                    clickListener.dialog.requireView().findViewById<EditText>(R.id.et_message)
                // The template text replaces whatever was typed instead of being appended.
                messageEditText.setText(commentTemplate.commentTemplate.comment)
            }
        }

        override fun onClick(v: View) {
            dialog.run {
                context?.let {
                    // With no context or fragment manager, the click does nothing.
                    fragmentManager?.apply {
                        QuickCommentsDialog.Builder(it).setSelectListener(
                            TemplateSelectHandler(
                                it,
                                this@QuickCommentsClickListener
                            )
                        )
                            .loadTemplatesAndShow(this, "QuickCommentsDialog")
                    }

                }

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Any recording in progress is stopped whenever the dialog leaves the foreground.
        releaseBottomFunctions.stopRecording()
        DensityUtils.hideKeyboard(context, requireView().findViewById<EditText>(R.id.et_message))

    }

    fun setAudio(audio: Audio?) {
        this.audio = audio
        // Clearing the helper first means a null argument leaves it with no current audio, while a
        // non-null clip is set again just below.
        releaseBottomFunctions.setCurrentAudio(null)
        audio?.let {
            requireView().findViewById<VoiceView2>(R.id.voice_view).setVoice(it)
            releaseBottomFunctions.setCurrentAudio(it)
        }
        requireView().findViewById<VoiceView2>(R.id.voice_view).apply {
            visibility = if (audio != null) View.VISIBLE else View.GONE
        }
        requireView().findViewById<VoiceView2>(R.id.voice_view).apply {
            // The delete callback clears the clip only when it is given a non-null value; the
            // listener is set again on every call.
            setDeleteListener {
                it?.run { this@RevisalHomeworkResultDialog.setAudio(null) }
            }
        }
        requireView().findViewById<VoiceView2>(R.id.voice_view).apply {
            setOnClickListener {
                val voiceId = audio?.id ?: ""
                when {
                    // Only audio that is not a remote URL reopens the recorder
                    StringUtils.isNotEmpty(voiceId) && !voiceId.uppercase().startsWith("HTTP") -> {
                        this@RevisalHomeworkResultDialog.context?.apply {
                            releaseBottomFunctions.clickAction?.onClick4(this)
                            releaseBottomFunctions.setRightButton(R.string.save) {
                                releaseBottomFunctions.dismissIfIdle()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
