/*
 * Shows one audio row for a MessageAudio bean, in the same way as the extra audio holder. bind
 * fills in the duration text and the voice icon. With a callback, row clicks go to onItemAction
 * and moreTv clicks go to onItemAlternate. Without one (null is the default), no click listeners
 * are set at all.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper

class NoticeAudioHolder(itemView: View, listener: ItemActionCallback<MessageAudio>? = null) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stored by bind and read by both click handlers, so bind must run before either handler
     * fires.
     */
    private lateinit var messageAudio: MessageAudio

    init {
        listener?.let {

            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                val audioIv = itemView.findViewById<ImageView>(R.id.audioIv)
                // adapterPosition is read when the click happens, so it follows the row's current
                // place in the adapter.
                listener.onItemAction(audioIv, adapterPosition, messageAudio)
            }

            val moreTv = itemView.findViewById<ImageView>(R.id.moreTv)
            moreTv.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onItemAlternate(it, adapterPosition, messageAudio)
            }
        }
    }

    fun bind(bean: MessageAudio) {
        messageAudio = bean

        val duration = bean.audio.duration
        val durationTv = itemView.findViewById<TextView>(R.id.audioDurationTv)
        durationTv.text = VoiceAnimHelper.formatDuration(duration)

        val audioIv = itemView.findViewById<ImageView>(R.id.audioIv)
        // Set on every bind because a recycled holder may still carry another row's drawable.
        audioIv.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.icon_16px_voice))
    }
}
