/*
 * Shows a ranking list with a title row in front of the ranking rows. setItems places the title
 * marker and then the rows into items, and getItemViewType tells the two apart. The title uses a
 * fixed layout with nothing to bind, so only ranking rows are bound, each through
 * PunchRankingHolder, which carries the click listener.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchRankingHolder
import org.ixnozo.blackboard.android.model.PunchRankingData

class PunchCardRankingAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<Any>()
    /**
     * Passed to holders at creation, so set it before rows are shown.
     */
    private var clickListener: ItemClickListener<PunchRankingData>? = null

    fun setClickListener(clickListener: ItemClickListener<PunchRankingData>?) {
        this.clickListener = clickListener
    }

    /**
     * The old contents are cleared only when the new list is non-empty; an empty list leaves the
     * previous ranking in place and adds nothing. Three rows give four items: the title, then the
     * rows.
     */
    fun setItems(items: List<PunchRankingData>) {
        if (items.isNotEmpty()) {
            this.items.clear()
            this.items.add(ITEM_TITLE)
        }
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is PunchRankingData) return TYPE_PUNCH_RANKING_ITEM

        if (items[position] is String && items[position] == ITEM_TITLE) return TYPE_PUNCH_RANKING_TITLE

        // Only the title and ranking rows are ever added to items, so this is a fallback.
        return TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_PUNCH_RANKING_ITEM -> PunchRankingHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_card_ranking, parent, false), clickListener)
            TYPE_PUNCH_RANKING_TITLE -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_card_ranking_title, parent, false))
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_PUNCH_RANKING_ITEM) {
            (holder as PunchRankingHolder).bind(items[position] as PunchRankingData)
        }
    }

    companion object {
        private const val TYPE_EMPTY = 1000
        private const val TYPE_PUNCH_RANKING_ITEM = 1001
        private const val TYPE_PUNCH_RANKING_TITLE = 1002

        // Marker item placed in front of the ranking rows
        private const val ITEM_TITLE = "TITLE"
    }
}
