/*
 * Renders a selectable list of ClassSelectionBean rows and keeps the selection state inside the
 * beans themselves. selectItem clears isSelected on every bean, sets it on one bean and redraws.
 * convert then colours the selected row, shows its line view and picks its background from the
 * current style. Row clicks are reported as the item's index in data through the lambda given to
 * setOnItemClickListener.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.model.ClassSelectionBean

class ClassSetAdapter(data: java.util.ArrayList<ClassSelectionBean>) : BaseQuickAdapter<ClassSelectionBean, BaseViewHolder>(R.layout.item_set_class, data) {

    private var clickListener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(clickListener: ((Int) -> Unit)?) {
        this.clickListener = clickListener
    }

    fun getItemClickListener(): ((Int) -> Unit)? {
        return this.clickListener
    }

    private var style: Int = STYLE_NONE

    fun setStyle(style: Int) {
        this.style = style
    }

    override fun convert(helper: BaseViewHolder?, item: ClassSelectionBean?) {

        // The listener is reattached on each bind and looks the item up again at click time, so
        // the index follows the current data. indexOf compares by equality and returns the first
        // match, and a result of -1 (item gone) suppresses the callback.
        helper?.itemView?.setOnClickListener {
            EventDispatcher.onClick(it)
            val index = data.indexOf(item)
            if (index >= 0) {
                getItemClickListener()?.invoke(index)
            }
        }

        val textView = helper?.getView<TextView>(R.id.tv_set_class)
        textView?.text = item?.content?.trim()
        val blueLineTextView = helper?.getView<TextView>(R.id.tv_blue_line)
        if (item != null && item.isSelected) {
            textView?.setTextColor(SkinResources.getProvider().getColor2(R.color.vi_assist_color))
            blueLineTextView?.visibility = View.VISIBLE

            var drawable: Drawable? = null
            // With STYLE_NONE the line stays hidden even for the selected row and drawable stays
            // null, so only the text colour marks the selection. A style value outside the three
            // constants also leaves the background null.
            when (style) {
                STYLE_WHITE -> drawable = SkinResources.getProvider().drawable2(R.drawable.bg_set_class_white)
                STYLE_GRAY -> drawable = SkinResources.getProvider().drawable2(R.drawable.bg_set_class_gray)
                STYLE_NONE -> blueLineTextView?.visibility = View.INVISIBLE
            }
            helper?.itemView?.background = drawable

        } else if (item != null && !item.isSelected) {
            textView?.setTextColor(SkinResources.getProvider().getColor2(R.color.com_title_color))
            blueLineTextView?.visibility = View.INVISIBLE
            helper?.itemView?.background = null
        }
    }

    /**
     * 选择某个item
     */
    fun selectItem(position: Int) {
        // A position at or past the end leaves every flag as it was, but the list is still
        // redrawn.
        if (data.size > position) {
            data.map { it.isSelected = false }
            data[position].isSelected = true
        }
        notifyDataSetChanged()
    }

    /**
     * Selection state comes entirely from the incoming beans' isSelected flags.
     */
    fun replaceData(list: ArrayList<ClassSelectionBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    companion object {
        const val STYLE_NONE = 0
        const val STYLE_WHITE = 1
        const val STYLE_GRAY = 2
    }
}
