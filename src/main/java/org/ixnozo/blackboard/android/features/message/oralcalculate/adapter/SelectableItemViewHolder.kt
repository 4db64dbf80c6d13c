/*
 * Draws one ItemBean row: its name, plus a selected state shown by activating the row and
 * revealing the check image.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.view.dialog.module.ItemBean
import org.ixnozo.blackboard.android.R

class SelectableItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: ItemBean) {
        itemView.findViewById<TextView>(R.id.tv_content).text = bean.name
        val selectImg = itemView.findViewById<ImageView>(R.id.iv_select)
        // Both branches set the state because a recycled row may still carry the previous item's
        // state. INVISIBLE keeps the image's space, so the text does not shift.
        if (bean.isChecked) {
            itemView.isActivated = true
            selectImg.visibility = View.VISIBLE
        } else {
            itemView.isActivated = false
            selectImg.visibility = View.INVISIBLE
        }
    }

}
