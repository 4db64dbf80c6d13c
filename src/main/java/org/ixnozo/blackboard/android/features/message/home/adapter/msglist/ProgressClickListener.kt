/*
 * Handles clicks on the ended card's view-progress button. It reports the click to
 * EventDispatcher, then opens the punch comparison screen for the message id and passes
 * mineOrObserver through.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.utils.ContentUtils

class ProgressClickListener(val mineOrObserver : Boolean,val owner:PunchEndCardProvider,val message: Message,val holder:BaseViewHolder?):View.OnClickListener {

    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        // The cast requires the provider's mContext to be a BaseActivity. Any other context throws
        // ClassCastException.
        ContentUtils.openPunchContrast(owner.mContext as BaseActivity, mineOrObserver, message.id)
    }
}
