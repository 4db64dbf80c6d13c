/*
 * Lists comment templates, with every row using CommentTemplateViewHolder and the same layout,
 * because getItemViewType is not overridden. setData replaces the contents and redraws. The
 * listener passed to setListener is handed to each holder when the holder is created. Its
 * interface carries click, edit and delete actions, each with the row's view, position and
 * template.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixravel.logic.model.template.CommentTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.CommentTemplateViewHolder

class QuickReviewAdapter : RecyclerView.Adapter<ViewHolder>() {

    private var listener: OnTemplateActionListener? = null

    private val data = arrayListOf<Any>()

    fun setListener(listener: OnTemplateActionListener?) {
        this.listener = listener
    }

    fun setData(list: List<CommentTemplate>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Holders capture the listener at creation, so setListener should run before the first
        // setData; holders that already exist keep the listener they were given.
        return CommentTemplateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_review, parent, false), listener)
    }
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as CommentTemplateViewHolder).bind(data[position] as CommentTemplate)
    }
    interface OnTemplateActionListener {
        fun onTemplateClick(v: View, position: Int, temp: CommentTemplate)
        fun onTemplateEdit(v: View, position: Int, temp: CommentTemplate)
        fun onTemplateDelete(v: View, position: Int, temp: CommentTemplate)
    }
}
