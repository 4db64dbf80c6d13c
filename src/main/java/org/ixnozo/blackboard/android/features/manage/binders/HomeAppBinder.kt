/*
 * Binds AppEntry items into item_home_app2 rows. Each row shows the name, an icon loaded through
 * ImageLoader with a placeholder, and a cancel view whose drawable depends on the entry. Taps go
 * first to EventDispatcher and then to the optional click listener with the adapter position. Long
 * presses go to the optional long-click listener along with the holder.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class HomeAppBinder(private var itemClickListener: ItemClickListener<in AppEntry>? = null,
                    private var itemLongClickListener: ViewHolderClickListener<in AppEntry>? = null
) : ItemViewDelegate<AppEntry, HomeAppBinder.HomeAppHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): HomeAppHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_home_app2, parent, false)
        return HomeAppHolder(view)
    }

    override fun onBindViewHolder(holder: HomeAppHolder, item: AppEntry) {
        holder.itemView.tag = "AppletView"
        holder.nameView.text = item.appName
        ImageLoader.getInstance().loadWithPlaceholder(holder.itemView.context,
                item.icon, R.drawable.img_applet_placeholder, holder.iconView)
        // A new listener is set on every bind, so the lambda captures the entry now shown rather
        // than the one a recycled holder held before.
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            itemClickListener?.onItemClick(it, holder.adapterPosition, item)
        }
        holder.itemView.setOnLongClickListener {
            itemLongClickListener?.onViewHolderClick(it, holder, item)
            // Consuming the long press keeps a plain click from also firing.
            true
        }

        holder.cancelView.visibility = View.VISIBLE

        // A missing or null homeApp entry in localExtra does not equal true, so it gets the red
        // clear icon. Only an explicit true gets the delete icon.
        if (item.localExtra["homeApp"] as Boolean? == true) {
            holder.cancelView.background = ContextCompat.getDrawable(holder.itemView.context,
                    R.drawable.icon_16px_delete)
        } else {
            holder.cancelView.background = ContextCompat.getDrawable(holder.itemView.context,
                    R.drawable.icon_12px_clear_red)
        }

    }

    class HomeAppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val iconView: ImageView = itemView.findViewById(R.id.icon)
        val cancelView: ImageView = itemView.findViewById(R.id.cancel)
    }

}
