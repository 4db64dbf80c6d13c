/*
 * Shows a list of ShareBean entries in a RecyclerView with one layout and one holder type, so
 * getItemViewType is not overridden. setShareList swaps in a new list and refreshes every row. The
 * click listener is handed to each ShareViewHolder at creation, so it should be set before rows
 * are laid out.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.ShareViewHolder
import org.ixnozo.blackboard.android.support.share.ShareBean

class ShareAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: ItemClickListener<ShareBean>? = null

    private val dataList: ArrayList<Any> = arrayListOf()

    /**
     * Copies the entries into dataList, so later changes to the caller's list itself do not change
     * what is shown.
     */
    fun setShareList(shareList: List<ShareBean>) {
        dataList.clear()
        dataList.addAll(shareList)
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener<ShareBean>?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShareViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_share_bottom_dialog, parent, false), itemClickListener
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * dataList only ever holds ShareBean values added by setShareList, so this cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ShareViewHolder).bind(dataList[position] as ShareBean)
    }
}
