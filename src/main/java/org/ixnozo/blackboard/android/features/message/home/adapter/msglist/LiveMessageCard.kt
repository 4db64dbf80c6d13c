/*
 * Renders a live-class row in the message list and handles its click. convert lets the parent bind
 * the shared parts first, then fills the subject line and the time range from message.live. On
 * click, after the parent's tracking, it reads the shared LiveSessionState manager to decide
 * between an alert and opening the live screen.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.text.TextUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.facade.session.LiveSessionState
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.activity.LiveActivity
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 直播中 - 其它用户
 **/
@ItemProviderTag(viewType = 502, layout = R.layout.item_msg_live_other)
class LiveMessageCard : LiveMessageDelegate() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)
    if (message != null) {
      helper?.setText(R.id.tv_live_subject, String.format(mContext.getString(R.string.msg_live_subject), message.live.subject))
      helper?.setText(R.id.tv_time, DateUtils.formatLiveTimeRange(message.live.startTime, message.live.endTime))
    }
  }

  override fun trackMessageClick(message: Message) {
    super.trackMessageClick(message)

    // 是否其它课堂已在直播中
    if (!TextUtils.isEmpty(LiveSessionState.manager.liveId)
        && !StringUtils.equalsNullSafe(message.id, LiveSessionState.manager.liveId))
      // Runs only when a non-empty live id is recorded and it differs from this message's id; a
      // matching id or an empty one falls through to the launch branch.
      showAlertDialog()
    else {
      // The loading flag on the shared session manager is set before the screen starts.
      LiveSessionState.manager.isLoading = true

      // mContext is cast to Activity, so this list must be hosted directly in an Activity.
      LiveActivity.start(mContext as Activity, message.id, message.isTop, message.classroomId)
    }
  }
}
