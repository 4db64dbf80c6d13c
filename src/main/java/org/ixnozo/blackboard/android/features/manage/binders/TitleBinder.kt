/*
 * Shows a HomeAppTitle as a section header. onCreateViewHolder inflates manage_home_app_title and
 * caches the title and description views, and onBindViewHolder writes the item's title and sub
 * into them, with no click handling.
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
import org.ixnozo.blackboard.android.features.manage.models.HomeAppTitle

class TitleBinder : ItemViewDelegate<HomeAppTitle, TitleBinder.TitleHolder>() {
    override fun onBindViewHolder(holder: TitleHolder, item: HomeAppTitle) {
        holder.titleView.text = item.title
        // sub is written to the description view on every bind, so a recycled header never keeps
        // an earlier item's text.
        holder.descriptionView.text = item.sub
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): TitleHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.manage_home_app_title, parent, false)
        return TitleHolder(view)
    }

    class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val descriptionView: TextView = itemView.findViewById(R.id.description)

    }
}
