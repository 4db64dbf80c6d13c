/*
 * Shows an item's name and makes the check icon visible only when isChecked is true, mirroring the
 * same flag in the row view's activated state.
 */
package com.common.module.view.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.view.dialog.module.ItemBean

class SingleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bind(bean: ItemBean){
        val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
        tv_content.text = bean.name
        val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
        if (bean.isChecked) {
            itemView.isActivated = true
        } else {
            itemView.isActivated = false
        }
        // INVISIBLE keeps the icon's layout space in both states.
        iv_select.visibility =
            if (itemView.isActivated) View.VISIBLE else View.INVISIBLE
    }
}
