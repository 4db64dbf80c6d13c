/*
 * A voice-message row that shows an audio clip's duration and either a more button or a delete
 * button, and plays the clip through its own AudioPlayHelper. Callers set the clip with setVoice
 * before calling bindAudioView or playAudio, which both do nothing until then. The listeners fire
 * from clicks wired up at inflation, and the helper is stopped when the view leaves the window.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Audio

import kotlinx.android.synthetic.main.layout_audio_player_more.view.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback

import skin.support.widget.SkinCompatRelativeLayout

class VoiceView2(context: Context, attrs: AttributeSet? = null) : SkinCompatRelativeLayout(context, attrs) {

    private var audio: Audio? = null

    private var moreListener: (() -> Unit)? = null

    private var deleteListener: Callback<Audio>? = null

    private val audioHelper = AudioPlayHelper()

    /**
     * Starts in more mode: the more button shows and delete stays hidden until setDeleteListener
     * switches them.
     */
    init {
        inflate(context, R.layout.layout_audio_player_more, this)

        moreFl.visibility = View.VISIBLE
        deleteTv.visibility = View.GONE
        deleteTv.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Passes the current clip, which is null if setVoice was never called.
            deleteListener?.accept(audio)
        }
        moreFl.setOnClickListener {
            EventDispatcher.onViewClick(it)
            moreListener?.invoke()
        }
    }

    /**
     * Setting a listener shows the delete button and hides the more button.
     */
    fun setDeleteListener(listener: Callback<Audio>) {
        deleteListener = listener
        deleteTv.visibility = if (deleteListener != null) View.VISIBLE else View.GONE
        moreFl.visibility = if (deleteListener != null) View.GONE else View.VISIBLE
    }

    fun setMoreListener(listener: () -> Unit) {
        moreListener = listener
    }

    fun setVoice(audio: Audio) {
        this.audio = audio
        setDuration(audio.duration)
    }

    fun bindAudioView() {
        val audio = audio ?: return
        val audioView: ImageView = audioIv
        audioHelper.playInView(audioView, audio.id, audio.id)
    }

    fun playAudio() {
        // Wraps the clip in a one-item playlist and hands it to the helper; with no clip set there
        // is no playback.
        audio?.let { audio ->
            val audioItem = AudioHelper.createAudioItem(
                audio.id,
                "",
                0L,
                audio.duration,
                audio.size,
                "",
                ""
            )
            val playlist = PlaylistData().apply {
                items = listOf(audioItem)
            }
            audioHelper.playWrapper(context, playlist)
        }
    }

    /**
     * Formats seconds as minutes then seconds, each followed by its mark, without zero padding:
     * 125 gives 2’5”, while 60 stays on the seconds-only branch as 60”.
     */
    private fun setDuration(duration: Int) {
        val sb = StringBuilder()
        if (duration > 60) {
            val minute = duration / 60
            val second = duration % 60
            sb.append(minute)
            sb.append("’")
            sb.append(second)
            sb.append("”")
        } else {
            sb.append(duration)
            sb.append("”")
        }
        audioDurationTv.text = sb.toString()
    }

    fun setDeleteVisibility(show: Boolean) {
        deleteTv.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setMoreVisibility(show: Boolean) {
        moreFl.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Stops any playback started by this view's helper so it doesn't outlive the row.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioHelper.stop()
    }
}
