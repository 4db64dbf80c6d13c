/*
 * Shows one oral-practice item's AI result in a list row and lets only finished results be opened.
 * bind stores the item and redraws the status text, the icon, the level label and the text colour
 * for its status. The click handler is set up once in init and reads that stored item, so bind
 * must run before a tap can be handled. Every tap goes to EventDispatcher first, and is then
 * passed to the listener with the row's adapter position at the time of the tap.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.OralItem
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.OralItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkOralItemWrapper

class AiSpeechViewHolder(
    itemView: View,
    listener: OralItemClickListener?
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Replaced on each bind. Because it is lateinit, a tap that arrived before the first bind
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var oralItem: OralItem

    init {
        itemView.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // A processing or failed item still reaches EventDispatcher, but the listener never
            // hears of it.
            if (oralItem.status == OralItem.Type.SUCCESS) {
                // adapterPosition is read when the tap happens, so it reflects any moves since
                // bind. It can be RecyclerView.NO_POSITION while the adapter is updating.
                listener?.onOralItemClick(v, adapterPosition, oralItem)
            }
        }
    }

    fun bind(homeworkAiSpeech: HomeworkOralItemWrapper) {
        oralItem = homeworkAiSpeech.oralItem
        val resources = itemView.context.resources
        // Holders are recycled, so each branch sets the text colour and the visibility of both the
        // label and the icon. Otherwise a row could keep the look of the item it showed before.
        when (oralItem.status) {
            OralItem.Type.PROCESSING -> {
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv).text =
                    resources.getString(R.string.homework_ai_processing)
                itemView.findViewById<ImageView>(R.id.aiSpeechResultIv).setImageDrawable(
                    SkinResources.provider().getDrawable(R.drawable.icon_16px_ring_loading)
                )
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv)
                    .setTextColor(SkinResources.provider().getColor(R.color.com_title_color))
                // Hidden so that a level set for an earlier scored item does not show through.
                itemView.findViewById<TextView>(R.id.aiSpeechResultLevelTv).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.aiSpeechResultIv).visibility = View.VISIBLE
            }
            OralItem.Type.SUCCESS -> {
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv).text =
                    resources.getString(R.string.homework_ai_success)
                itemView.findViewById<ImageView>(R.id.aiSpeechResultIv).setImageDrawable(
                    SkinResources.provider().getDrawable(R.drawable.icon_16px_arrow_right)
                )
                // The level label is only filled in and shown for a successful result.
                itemView.findViewById<TextView>(R.id.aiSpeechResultLevelTv).text =
                    oralItem.aiScoreLevel
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv)
                    .setTextColor(SkinResources.provider().getColor(R.color.com_title_color))
                itemView.findViewById<TextView>(R.id.aiSpeechResultLevelTv).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.aiSpeechResultIv).visibility = View.VISIBLE
            }
            // A failure keeps the status text only, in the dimmer subtitle colour, with no icon
            // and no level.
            OralItem.Type.FAILURE -> {
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv).text =
                    resources.getString(R.string.homework_ai_failure)
                itemView.findViewById<TextView>(R.id.aiSpeechResultTv)
                    .setTextColor(
                        SkinResources.provider()
                            .getColor(R.color.com_subtitle_color)
                    )
                itemView.findViewById<TextView>(R.id.aiSpeechResultLevelTv).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.aiSpeechResultIv).visibility = View.GONE
            }
            else -> {}
        }
    }
}
