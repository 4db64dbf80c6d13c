/*
 * Renders the row for a live class that has ended and handles its click. convert toggles between a
 * no-replay label and an action label, depending on whether the live has a video. On click, after
 * the parent's tracking, it checks the shared LiveSessionState manager. If another live is active,
 * it shows an alert; otherwise it launches the replay screen with the message id and its top flag.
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
import org.ixnozo.blackboard.android.features.message.live.activity.ReplayLiveActivity

/**
 * 直播已结束
 **/
@ItemProviderTag(viewType = 501, layout = R.layout.item_msg_live_over)
class ReplayLiveMessageCard : LiveMessageDelegate() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)
    if (message != null) {
      // Exactly one of the two labels is visible after each bind: tv_no_back when there is no
      // video, tv_action when there is.
      if (!message.live.isHasVideo) {
        helper?.setVisible(R.id.tv_no_back, true)
        helper?.setVisible(R.id.tv_action, false)
      } else {
        helper?.setVisible(R.id.tv_no_back, false)
        helper?.setVisible(R.id.tv_action, true)
      }
    }

  }

  override fun trackMessageClick(message: Message) {
    super.trackMessageClick(message)

    // 是否其它课堂已在直播中
    if (!TextUtils.isEmpty(LiveSessionState.manager.liveId)
        && !StringUtils.equalsNullSafe(message.id, LiveSessionState.manager.liveId))
      // Shown only when a non-empty live id is recorded and differs from this message's id.
      // Otherwise the replay opens, and the loading flag is not touched, unlike the live card.
      showAlertDialog()
    else
      ReplayLiveActivity.Starter.launch(mContext as Activity, message.id, message.isTop)
  }

}
