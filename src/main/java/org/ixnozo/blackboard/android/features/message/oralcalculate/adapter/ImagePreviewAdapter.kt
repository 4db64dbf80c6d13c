/*
 * Shows a list of Image items in a RecyclerView, one inflated preview row each, with a click
 * listener handed to every holder. setImages replaces the whole list and redraws it. The listener
 * from setListener is read when each holder is created, so set it before the list lays out its
 * first rows.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.ImageViewHolder

class ImagePreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnImageClickListener? = null

    private val listData = ArrayList<Image>()

    fun setListener(listener: OnImageClickListener?) {
        this.listener = listener
    }

    fun setImages(data: List<Image>) {
        listData.clear()
        listData.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_preview_image,
                parent, false)
        return ImageViewHolder(view, listener)
    }


    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever makes ImageViewHolder.
        val viewHolder = holder as ImageViewHolder
        viewHolder.bind(listData[position])
    }

    interface OnImageClickListener {
        fun onClick(image: Image, position: Int)
    }

}
