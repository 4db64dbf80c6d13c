/*
 * Turns a list of values into fixed-height, centered text rows for a wheel picker. Rows are made
 * on demand in getView. A new WheelTextView takes its size and color from the optional
 * ContentStyle, or 17 and the common title color when no style is given. A recycled row keeps its
 * earlier styling and only gets new text.
 */
package com.common.module.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.melnofen.common_module.R
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.TosGallery
import com.common.module.view.WheelTextView

class WheelAdapter(private val context: Context?, data: List<*>, private val style: ContentStyle?) : BaseAdapter() {
    private var itemHeight = 40
    private var items: List<*> = ArrayList<Any>()

    init {
        // Converts the 40 dp default row height to pixels once, for the current screen density.
        itemHeight = DensityUtils.dip2px(context, itemHeight.toFloat())
        items = data
    }

    override fun getItem(position: Int): Any {
        return getItemView(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Passes no recycled view and no parent, so each call builds and returns a separate new row.
     */
    fun getItemView(i: Int): View {
        return getView(i, null, null)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        var item:WheelTextView? = null
        if (null == convertView) {
            item =  WheelTextView(context)
            convertView = item
            item.layoutParams = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            item.gravity = Gravity.CENTER
            if (null != style) {
                item.setTextSize(style.textSize)
                item.setTextColor(SkinResources.getInstance().getColor(style.colorRes))
            } else {
                item.setTextSize(17f)
                item.setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
            }
        }

        if(null == item) {
            item = convertView as WheelTextView
        }
        // Each item is cast to String, so data must hold strings or nulls.
        item.text = items[position] as String?
        return convertView
    }
}
