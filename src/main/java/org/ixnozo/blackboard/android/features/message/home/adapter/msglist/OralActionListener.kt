/*
 * Click handler for an oral calculation card's action button: it reports the click to
 * EventDispatcher, then passes clickedMessage to the owning item's trackMessageClick, which may
 * open the detail.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message

class OralActionListener internal constructor(private val clickedMessage: Message, private val owner: OralCalculationItem, private val holder: BaseViewHolder?, private val detailMessage: Message):View.OnClickListener{
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        owner.trackMessageClick(clickedMessage)
    }
}
