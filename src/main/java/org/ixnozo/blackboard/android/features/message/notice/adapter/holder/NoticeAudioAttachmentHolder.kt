/*
 * Shows one audio row from a notice's extra content. bind fills in the formatted duration and
 * resets the audio icon to the static voice drawable. When a callback is given, a click on the row
 * calls onItemAction and a click on moreTv calls onItemAlternate. Both calls use the position read
 * at click time and the bean stored by the latest bind.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAudio
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper

class NoticeAudioAttachmentHolder(itemView: View, listener: ItemActionCallback<MessageExtraAudio>?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var messageAudio: MessageExtraAudio

    init {
        listener?.let {

            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val audioIv = itemView.findViewById<ImageView>(R.id.audioIv)
                // The audio icon view is passed here instead of the clicked row, so the callback
                // receives the icon rather than the whole item.
                listener.onItemAction(audioIv, adapterPosition, messageAudio)
            }

            val moreTv = itemView.findViewById<ImageView>(R.id.moreTv)
            moreTv.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onItemAlternate(it, adapterPosition, messageAudio)
            }
        }
    }

    fun bind(bean: MessageExtraAudio) {
        messageAudio = bean

        val duration = bean.audio.duration
        val durationTv = itemView.findViewById<TextView>(R.id.audioDurationTv)
        durationTv.text = VoiceAnimHelper.formatDuration(duration)

        val audioIv = itemView.findViewById<ImageView>(R.id.audioIv)
        // Holders are recycled, so the icon is set on every bind and replaces any drawable an
        // earlier row left on it.
        audioIv.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.icon_16px_voice))
    }
}
