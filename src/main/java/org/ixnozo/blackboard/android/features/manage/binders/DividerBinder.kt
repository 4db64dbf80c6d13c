/*
 * Shows the rv_divider layout for each ManageUtils item in a multi-type list. The item's content
 * is never read, so every such row looks the same.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.manage.models.ManageUtils

class DividerBinder : ItemViewDelegate<ManageUtils, DividerBinder.DividerHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): DividerHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.rv_divider, parent, false)
        return DividerHolder(view)
    }

    /**
     * Left empty because the inflated layout holds nothing that depends on the item.
     */
    override fun onBindViewHolder(holder: DividerHolder, item: ManageUtils) {

    }

    class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
