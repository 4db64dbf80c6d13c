/*
 * Renders a school-notice card: it binds the title, the time bar, and the body text through the
 * base setContentText. When the message has no title, it builds one from its creation date. Only a
 * long-click handler is attached, so a plain tap does nothing here.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import java.util.Date
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.utils.DateUtils

@ItemProviderTag(viewType = 108, layout = R.layout.item_msg_card_school_notice)
class SchoolNoticeCard : MessageCardAdapter() {

    /**
     * Wraps the date in the notice title template; convert uses this only when the message title
     * is empty.
     */
    override fun formatCreateDate(createDate: String): String {
        return mContext.getString(R.string.notice_title, createDate)
    }

    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        if (item == null) {
            return
        }

        var title = item.messageTitle
        if (StringUtils.isNotEmpty(title).not()) {
            // createTime is read as epoch milliseconds through Date(long), so a creation date of
            // March 5 formats as "3月5日".
            val createDate =  DateUtils.formatDate(Date(item.createTime), "M月d日")
            title = formatCreateDate(createDate)
        }
        bindTitle(title, item.category, helper)
        helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.setContent(item)

        setContentText(item, helper)

        // No click listener is set here, so a long press is the only gesture this card handles.
        helper?.getView<View>(R.id.layout_item)?.setOnLongClickListener {
            handleLongClick(item)
        }
    }

}
