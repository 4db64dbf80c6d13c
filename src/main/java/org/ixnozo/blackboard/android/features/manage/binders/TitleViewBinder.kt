/*
 * Binds Title items into a RecyclerView list through the MultiType ItemViewDelegate. The delegate
 * inflates the layout id given at construction into a TitleViewHolder, which looks up the view
 * with id title. Binding copies the item's title string into that TextView.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.manage.models.Title

class TitleViewBinder(private val layoutId: Int) : ItemViewDelegate<Title, TitleViewBinder.TitleViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): TitleViewHolder = createViewHolder(context, parent)

    override fun onBindViewHolder(holder: TitleViewHolder, item: Title) = bind(holder, item)

    fun bind(holder: TitleViewHolder, item: Title) {
        holder.titleView.text = item.title
    }

    fun createViewHolder(context: Context, parent: ViewGroup): TitleViewHolder {
        // Passing false for attachToRoot leaves attaching the view to RecyclerView; the parent
        // only supplies layout parameters.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return TitleViewHolder(view)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
    }
}
