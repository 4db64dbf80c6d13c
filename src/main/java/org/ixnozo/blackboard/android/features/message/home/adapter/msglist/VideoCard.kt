package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardVideoView
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 407, layout = R.layout.item_msg_card_system)
class VideoCard : MessageCardAdapter() {
    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        // Playback needs a post, a video and a non-empty playUrl. Otherwise the click is only
        // tracked.
        if (message.post != null && message.post?.video != null && StringUtils.isNotEmpty(message.post?.video?.playUrl)) {
            // The cast requires the context to be a FragmentActivity, otherwise it throws
            // ClassCastException.
            VideoPlayer2.getInstance().play(mContext as FragmentActivity, message.post?.video)
        }
    }

    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        data?.let { message ->
            val post = message.post ?: return@let
            // This reuses the system card layout. The image and text views are hidden and the
            // video view is shown in their place when the post has a video.
            holder?.setGone(R.id.tv_content, false)
            holder?.setGone(R.id.image, false)
            holder?.setGone(R.id.video, post.video != null)
            //video
            holder?.getView<MsgCardVideoView>(R.id.video)?.let {
                // The video is bound only when the post has one, as playback also checks for
                // null.
                post.video?.let { video -> it.setVideo(video, false) }
            }
            holder?.setText(R.id.tv_title, post.title)
            // tv_content is filled with text but stays hidden, because visibility was set false
            // above.
            holder?.setText(R.id.tv_content, post.content)
            // Hidden unless receipted is positive, which resets state left on a recycled holder.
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
            holder?.getView<View>(R.id.layout_item)?.setOnLongClickListener { handleLongClick(message) }
        }
    }

    /**
     * A tap on the item runs the click path, so it can start video playback.
     */
    override fun onClick(holder: BaseViewHolder?, data: Message?, position: Int) {
        val item = data ?: return
        trackMessageClick(item)
    }

    /**
     * The long press is consumed only when handleLongClick returns true, and never for a null item.
     */
    override fun onLongClick(holder: BaseViewHolder?, data: Message?, position: Int): Boolean {
        return data?.let {
            handleLongClick(it)
        } ?: false
    }
}
