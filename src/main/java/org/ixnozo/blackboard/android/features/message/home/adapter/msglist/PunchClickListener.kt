/*
 * Handles the in-progress card's action button for viewers who are neither mine nor observer.
 * After reporting the click to EventDispatcher, it hands the bound message to the provider's
 * onMessageClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message

class PunchClickListener(val remainTimeView :TextView?, val progressBar:ProgressBar?, val actionView:TextView?,  val provider:PunchProcessCardProvider,val holder:BaseViewHolder?, val message: Message): View.OnClickListener {
    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)

        provider.onMessageClick(message)
    }
}
