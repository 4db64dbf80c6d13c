/*
 * Shows a list of strings in a RecyclerView, each row a KeywordSearchViewHolder that colours the
 * current search keyword inside its text. setItems replaces the rows and the keyword together and
 * then redraws the whole list. setListener supplies the click callback that each holder keeps from
 * the moment it is created.
 */
package org.ixnozo.blackboard.android.features.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.conversation.KeywordSearchViewHolder

class KeywordSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Any>()
    /**
     * Handed to holders only in onCreateViewHolder, so set it before rows are first created or
     * existing rows keep the old listener or none.
     */
    private var listener: ItemClickListener<String>? = null
    private var keyword = ""

    fun setListener(listener: ItemClickListener<String>?) {
        this.listener = listener
    }

    fun setItems(list: List<String>, searchKeyword: String) {
        items.clear()
        this.items.addAll(list)
        this.keyword = searchKeyword
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            KeywordSearchViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_chat_keyword_search,
                            parent,
                            false
                    ), listener
            )


    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as KeywordSearchViewHolder).bind(items[position] as String, keyword)
    }

}
