/*
 * Click handler for a notice card's action area: it reports the click to EventDispatcher, then
 * hands the message to the owning NoticeItem's trackMessageClick, which may open the notice
 * detail.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message

class NoticeClickListener internal constructor(private val flag: Boolean, private val item: NoticeItem,private val holder: BaseViewHolder?, private val detailMessage: Message):View.OnClickListener{
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        item.trackMessageClick(detailMessage)
    }
}
