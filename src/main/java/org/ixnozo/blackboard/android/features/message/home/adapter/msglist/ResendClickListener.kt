/*
 * Handles clicks on the ended card's send-again button. After reporting the click to
 * EventDispatcher, it opens ReleaseMessageDialog's send flow from the provider's context with the
 * ended message attached.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

class ResendClickListener(val mineOrObserver:Boolean,val owner:PunchEndCardProvider,val message: Message,val holder:BaseViewHolder?):View.OnClickListener {
    override fun onClick(view: View) {
        EventDispatcher.onViewClick(view)
        // The arguments 3 and 2 and request code 444 are fixed values passed on unchanged.
        ReleaseMessageDialog.launchSend(owner.mContext, 3, 2, message = message, reqCode = 444)
    }
}
