/*
 * Paints one second-level row from an ItemBean, with the row view's activated state mirroring
 * isChecked. In multiple mode, a check icon and the text colour follow that state. Otherwise, the
 * row's ConstraintLayout background, the text colour and a flag view follow it. Colours come from
 * SkinResources on each bind, while backgrounds are set by resource id.
 */
package com.common.module.view.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.module.ItemBean

class SecondLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: ItemBean, multiple: Boolean) {
        val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
        tv_content.text = bean.name
        // Each branch resets, in both states, every visual it changes, because recycled views keep
        // whatever a previous bind left.
        if (multiple) {
            val iv_select = itemView.findViewById<ImageView>(R.id.iv_select)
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
        } else {
            val flag_view = itemView.findViewById<View>(R.id.flagView)
            if (bean.isChecked) {
                // The checked background is com_element_bg_color and the unchecked one is
                // com_layer_bg_color, both passed as colour resources to setBackgroundResource.
                itemView.findViewById<ConstraintLayout>(R.id.cl_layout)
                    .setBackgroundResource(R.color.com_element_bg_color)
                itemView.findViewById<TextView>(R.id.tv_content)
                    .setTextColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color))
                itemView.isActivated = true
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.cl_layout)
                    .setBackgroundResource(R.color.com_layer_bg_color)
                itemView.isActivated = false
                itemView.findViewById<TextView>(R.id.tv_content)
                    .setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
            }
            // Visibility reads isActivated, so activation must already be set in both branches
            // above.
            flag_view.visibility =
                if (itemView.isActivated) View.VISIBLE else View.INVISIBLE
        }
    }
}
