/*
 * Binds a third-level row: the name text, plus row activation, text colour from SkinResources and
 * check-icon visibility, all following isChecked.
 */
package com.common.module.view.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.module.ItemBean

class ThirdLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: ItemBean) {
        val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
        tv_content.text = bean.name
        val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
        // The text colour is set in both branches because recycled rows keep the colour of their
        // last bind. For example, a checked row reused for an unchecked bean goes back to
        // com_title_color.
        if (bean.isChecked) {
            itemView.isActivated = true
            itemView.findViewById<TextView>(R.id.tv_content)
                .setTextColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color))
        } else {
            itemView.isActivated = false
            itemView.findViewById<TextView>(R.id.tv_content)
                .setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
        }
        iv_select.visibility =
            if (itemView.isActivated) View.VISIBLE else View.INVISIBLE
    }
}
