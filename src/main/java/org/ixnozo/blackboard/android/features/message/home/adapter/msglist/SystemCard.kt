/*
 * Binds a post-style system message card (view type 401) with a title, content, image, read count
 * and time, and opens the post's URL on click. Taps come both from the layout_item listener set in
 * convert and from onClick, and both go through trackMessageClick. Long presses go through
 * handleLongClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 401, layout = R.layout.item_msg_card_system)
class SystemCard : MessageCardAdapter() {

    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        // Nothing opens when the post or its url is null, but the base tracking still runs.
        message.post?.url?.let {
            ContentUtils.openUrl(mContext, it)
        }
    }

    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        data?.let { message ->
            val post = message.post ?: return@let
            holder?.setText(R.id.tv_title, post.title)
            holder?.setText(R.id.tv_content, post.content)
            holder?.getView<ImageView>(R.id.image)?.let {
                ImageLoaderUtils.loadPartyLogo(mContext, post.image, it)
            }
            // The count is hidden first and shown again only when receipted is above 0, so a
            // recycled row never keeps an earlier message's count. For example, 0 stays hidden,
            // while 1200 is shown through formatNumber.
            holder?.setGone(R.id.tv_read_count, false)
            message.receipt?.let {
                if (it.receipted > 0) {
                    holder?.setGone(R.id.tv_read_count, true)
                    holder?.setText(R.id.tv_read_count, StringHelper.formatNumber(it.receipted.toFloat()))
                    holder?.setTypeface(AndroidUtilities.getNumberTypeFace(), R.id.tv_read_count)
                }
            }
            holder?.setText(R.id.tv_time, DateUtils.formatRelativeShort(message.createTime, false))
            holder?.getView<View>(R.id.layout_item)?.setOnClickListener { view ->
                EventDispatcher.trackViewClick(view)
                trackMessageClick(message)
            }
            // The listener returns handleLongClick's result, which decides whether the long press
            // is consumed.
            holder?.getView<View>(R.id.layout_item)?.setOnLongClickListener { handleLongClick(message) }
        }
    }

    /**
     * A tap on the item is handled as a message click.
     */
    override fun onClick(holder: BaseViewHolder?, data: Message?, position: Int) {
        val item = data ?: return
        trackMessageClick(item)
    }

    /**
     * The long press is answered by the long-click handler's result. A null item is not consumed.
     */
    override fun onLongClick(holder: BaseViewHolder?, data: Message?, position: Int): Boolean {
        return data?.let {
            handleLongClick(it)
        } ?: false
    }
}
