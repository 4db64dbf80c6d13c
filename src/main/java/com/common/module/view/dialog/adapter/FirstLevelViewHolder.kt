/*
 * Paints one first-level row from an ItemBean. The row view's activated state mirrors isChecked,
 * and that state then decides which marker is visible: a check icon when multiple is true, or a
 * flag view plus a text colour change otherwise.
 */
package com.common.module.view.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.module.ItemBean

class FirstLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: ItemBean, multiple: Boolean) {
        val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
        tv_content.text = bean.name
        if (multiple) {
            val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
            if (bean.isChecked) {
                itemView.isActivated = true
            } else {
                itemView.isActivated = false
            }
            // INVISIBLE rather than GONE keeps the icon's layout space whether or not the row is
            // checked.
            iv_select.visibility =
                if (itemView.isActivated) View.VISIBLE else View.INVISIBLE
        } else {
            val flag_view = itemView.findViewById<View>(R.id.flagView)
            if (bean.isChecked) {
                itemView.isActivated = true
                // Only single mode recolours the text, reading the colour through SkinResources on
                // each bind. Multiple mode never sets the text colour.
                itemView.findViewById<TextView>(R.id.tv_content)
                    .setTextColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color))
            } else {
                itemView.isActivated = false
                itemView.findViewById<TextView>(R.id.tv_content)
                    .setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
            }
            // Visibility reads isActivated, which both branches above set before this line.
            flag_view.visibility =
                if (itemView.isActivated) View.VISIBLE else View.INVISIBLE
        }

    }
}
