/*
 * Binds one comment template row and sends click, delete and edit taps to a shared listener, along
 * with the row position and the bound template. Click handlers are attached once when the holder
 * is created. At tap time they read whichever template was last bound, so a recycled holder
 * reports its current item.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.template.CommentTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.QuickReviewAdapter

class CommentTemplateViewHolder(itemView: View, listener: QuickReviewAdapter.OnTemplateActionListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bind; a tap that arrives before the first bind would throw an
     * uninitialized-property error.
     */
    private lateinit var commentTemplate: CommentTemplate

    /**
     * With a null listener no handlers are attached at all, so the row and both icons ignore taps.
     */
    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                // adapterPosition can be RecyclerView.NO_POSITION (-1) if the item has been
                // removed but the view is still on screen.
                it.onTemplateClick(v, adapterPosition, commentTemplate)
            }
            itemView.findViewById<ImageView>(R.id.delIv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onTemplateDelete(v, adapterPosition, commentTemplate)
            }
            itemView.findViewById<ImageView>(R.id.editIv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onTemplateEdit(v, adapterPosition, commentTemplate)
            }
        }
    }

    fun bind(bean: CommentTemplate) {
        this.commentTemplate = bean
        itemView.findViewById<TextView>(R.id.contentTv).text = commentTemplate.comment
    }
}
