/*
 * Shows one search result string and highlights where the search keyword appears in it. bind
 * stores the text for the click handler and builds a styled string: a fixed size and base colour
 * over the whole text, then a second colour over the keyword match. A click is reported to
 * EventDispatcher first, then to the listener with the adapter position and the bound text.
 */
package org.ixnozo.blackboard.android.features.chat.conversation

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class KeywordSearchViewHolder(
        itemView: View,
        listener: ItemClickListener<String>?
) : RecyclerView.ViewHolder(itemView) {


    /**
     * Set by bind and read by the click handler, so a click reports the text last bound to this
     * row.
     */
    private lateinit var questionText: String

    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, questionText)
            }
        }
    }

    fun bind(bean: String, searchKeyword: String) {
        this.questionText = bean
        itemView.findViewById<TextView>(R.id.keywordTv).text = keywordSpannableString(bean, searchKeyword)
    }

    private fun keywordSpannableString(text: String, keyword: String)
            : SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(text)
        val textSize = itemView.resources.getDimension(R.dimen.text_small_14).toInt()
        val textSpan = AbsoluteSizeSpan(textSize)
        spannableString.setSpan(textSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val priceColor = SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color)
        spannableString.setSpan(
                ForegroundColorSpan(priceColor), 0,
                text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (!text.isBlank()) {
            // Matching is case-sensitive and finds only the first occurrence. For text "refund
            // policy" and keyword "fund", index is 2 and lastPosition is 6, so characters 2 to 5
            // take the highlight colour. An empty keyword gives index 0 and a zero-length span.
            val index = text.indexOf(keyword)
            if (index >= 0) {
                val lastPosition = index + keyword.length
                val searchColor = SkinResources.getProvider().getColor2(R.color.vi_assist_color)
                // Added after the base colour span, so this colour takes over for the matched
                // range.
                spannableString.setSpan(
                        ForegroundColorSpan(searchColor), index, lastPosition,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableString
    }
}
