/*
 * Abstract list adapter that shows each element of a fixed list as a centered WheelTextView row
 * sized for a TosGallery parent. getView creates or reuses the row and then calls the subclass's
 * bindItem to set its text. getItem, getCount and getItemId all read directly from the list.
 */
package org.ixnozo.blackboard.android.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.TosGallery
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.WheelTextView

abstract class WheelTextAdapter<T>(private val context: Context, private val data: List<T>) :
    BaseAdapter() {

    /**
     * Row height is converted from 40 dp to pixels once, at construction; for example, at density
     * 2.0 it is 80 px.
     */
    private var itemHeight: Int = DensityUtils.dpToPx(context, 40F)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused unchanged, so size, text size, gravity and color are applied
        // only when a new row is created.
        val view: View = convertView ?: WheelTextView(context).apply {
            layoutParams = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            textSize = 20F
            gravity = Gravity.CENTER
            setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
        }
        // The cast assumes every convertView passed back is a WheelTextView made by this adapter.
        bindItem(view as WheelTextView, getItem(position))
        return view
    }


    abstract fun bindItem(view: WheelTextView, item: T)

    override fun getItem(position: Int): T {
        return data[position]
    }

    /**
     * Ids are just positions, so they match the same element only while the list is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

}
