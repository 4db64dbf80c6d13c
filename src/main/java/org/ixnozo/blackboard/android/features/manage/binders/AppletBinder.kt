/*
 * Renders HomeAppPlaceHolder items as app-style rows that show the item's title over a fixed
 * circle icon, with no image load and no click handling. The visible flag decides whether the row
 * is shown or collapsed, and the item stays in the list either way.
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
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.manage.models.HomeAppPlaceHolder

class AppletBinder : ItemViewDelegate<HomeAppPlaceHolder, AppletBinder.AppletHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): AppletHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_home_app2, parent, false)
        return AppletHolder(view)
    }

    override fun onBindViewHolder(holder: AppletHolder, item: HomeAppPlaceHolder) {
        holder.itemView.tag = "AppletView"
        holder.nameView.text = item.title
        holder.iconView.background = ContextCompat.getDrawable(holder.itemView.context,
                R.drawable.icon_32px_cycle_null)

        // Both branches write width, height and visibility, so a recycled holder never keeps the
        // size of an earlier item. Zero size together with GONE makes a hidden item take no room
        // in the list.
        val lp = holder.itemView.layoutParams
        if (item.visible) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        } else {
            lp.height = 0
            lp.width = 0
            holder.itemView.visibility = View.GONE
        }

    }

    class AppletHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val iconView: ImageView = itemView.findViewById(R.id.icon)
    }
}
