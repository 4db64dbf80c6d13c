/*
 * Handles clicks on the in-progress card's action button for mine or observer viewers. After
 * reporting the click to EventDispatcher, it opens the punch statistics screen for the card's
 * punchcard id.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions

class StatisticsClickListener(val remainTimeView :TextView?, val progressBar:ProgressBar?, val actionView:TextView?,  val provider:PunchProcessCardProvider,val holder:BaseViewHolder?, val message: Message) :  View.OnClickListener {

    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        // The remaining-day count comes from PunchCardActions. It is passed with the fixed
        // argument 7 and the punch card's endTime, while the ended card passes 5 and 0L in those
        // positions.
        val count = PunchCardActions.getRemainDays(message)
        PunchStatisticsActivity.start(provider.mContext, message.punchcard.id, 7, message.punchcard.endTime, count)
    }
}
