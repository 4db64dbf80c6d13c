/*
 * Binds message-type chips in a list, styling each one by its selected flag and showing a tip dot
 * when the bean asks for it. Single selection is kept in the beans themselves. A tap reports the
 * bean's index to the listener and then selects that index, which rebuilds every row.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageTypeBean

class MessageCategoryAdapter(data: ArrayList<MessageTypeBean>) : BaseQuickAdapter<MessageTypeBean, BaseViewHolder>(R.layout.item_message_category_dialog, data) {

    var listener:PositionCallback?=null

    override fun convert(helper: BaseViewHolder?, item: MessageTypeBean?) {
        // Uses the bean's own index field, not the holder position, and falls back to 0 when the
        // bean or index is null; selectPosition treats this value as a position in data.
        helper?.itemView?.setOnClickListener {
            EventDispatcher.onViewClick(it)
            if(listener!=null){
                listener?.onPosition(item?.index?:0)
            }
            selectPosition(item?.index?:0)
        }
        val categoryTv = helper?.getView<TextView>(R.id.categoryTv)
        categoryTv?.text = item?.typeName
        val selected = item?.isSelected ?: false
        categoryTv?.background = SkinResources.getInstance().getDrawable(if(selected){ R.drawable.shape_message_type_focus}else{R.drawable.shape_message_type_normal})
        categoryTv?.setTextColor(SkinResources.getInstance().getColor(if(selected){ R.color.msg_category_text_selected_color}else{R.color.msg_category_text_nor_color}))
        categoryTv?.setTypeface(Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL))

        val showTabTip = item?.isShowTabTip?:false

        helper?.getView<ImageView>(R.id.tab_item_tip)?.visibility = if(showTabTip) View.VISIBLE else View.GONE
    }

    fun updateItems(list: ArrayList<MessageTypeBean>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range indexes are ignored: with three items, 3 or -1 changes nothing. Otherwise every
     * flag is cleared before one is set, so exactly one bean ends up selected.
     */
    fun selectPosition(index:Int){
        if(index<0||index>=data.size){
            return
        }
        data.forEach {
            it.isSelected = false
        }
        val bean = data.get(index)
        bean.isSelected = true
        notifyDataSetChanged()
    }

}
