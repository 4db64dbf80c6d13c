/*
 * Binds AppEntry items into item_home_app1 rows for a multi-type RecyclerView list.
 * onCreateViewHolder inflates the row and caches its name, icon and extra-text views in
 * AppViewHolder. onBindViewHolder then fills those views from the entry and loads the icon through
 * ImageLoader with a placeholder. Taps go to EventDispatcher and then to the optional click
 * listener, and long presses go to the optional long-click listener along with the holder. A
 * binder built with no listeners still renders rows but ignores taps.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class AllAppsBinder(private var itemClickListener: ItemClickListener<in AppEntry>? = null,
                    private var itemLongClickListener: ViewHolderClickListener<in AppEntry>? = null
) : ItemViewDelegate<AppEntry, AllAppsBinder.AppViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AppViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_home_app1, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, item: AppEntry) {
        holder.itemView.contentDescription = item.uniqueId
        holder.itemView.tag = "AppletView"
        holder.nameView.text = item.appName

        ImageLoader.getInstance().loadWithPlaceholder(holder.itemView.context,
                item.icon, R.drawable.img_applet_placeholder, holder.iconView)

        // The position is read when the tap happens, not at bind time, so it reflects any moves
        // made since the row was bound.
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            itemClickListener?.onItemClick(it, holder.adapterPosition, item)
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener {
            itemLongClickListener?.onViewHolderClick(it, holder, item)
            true
        }

        // The view is hidden first, so a recycled row that showed text for an earlier entry hides
        // it when the new entry's extraMsg is empty.
        holder.extraView.visibility = View.GONE
        if (item.extraMsg.isNotEmpty()) {
            holder.extraView.visibility = View.VISIBLE
            holder.extraView.text = item.extraMsg
        }
    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val iconView: ImageView = itemView.findViewById(R.id.icon)
        val extraView: TextView = itemView.findViewById(R.id.tv_extra)
    }
}
