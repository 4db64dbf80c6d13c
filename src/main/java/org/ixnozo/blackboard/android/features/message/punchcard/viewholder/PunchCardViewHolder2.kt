/*
 * Fills one recycled list row with a punch-card record and routes taps on its parts to an optional
 * listener. Binding runs top to bottom through sender name, make-up badge, time, streak days,
 * avatar, the delete/shield action, the audio strip, the text, then either a video cover or an
 * image grid, and finally the tag labels. Each section sets its own views to visible or gone, so a
 * recycled row never keeps leftovers from an earlier item. The record from the latest bind is kept
 * in a field that every click handler reads.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.common.module.view.LabelTextViewGroup
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultItemListener
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.FoldableTextView2
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * Click handlers are attached once in init and are skipped entirely when onItemListener is null;
 * allowShield only decides whether another user's row shows a shield action or hides that button.
 */
class PunchCardViewHolder2(itemView: View, private val onItemListener: PunchResultItemListener?, private val allowShield: Boolean) : RecyclerView.ViewHolder(itemView) {

    /**
     * Builds and loads the grid image views and opens the image viewer for grid taps.
     */
    private val delegate = NoticeDelegate()
    /**
     * Set on every bind and read by the click handlers, so a click that arrives before the first
     * bindData call would find it uninitialized.
     */
    private lateinit var punchResult: PunchResult

    /**
     * List rows use the folding text view; only bindData with isDetail true switches to the plain
     * detail text view.
     */
    fun bind(bean: PunchResult) {
        bindData(bean, false)
    }

    fun bindData(bean: PunchResult, isDetail: Boolean) {
        punchResult = bean
        var sender = bean.sender

        val userNameString = sender.displayName
        itemView.findViewById<TextView>(R.id.userNameTv).text = userNameString

        //根据是否是补签来判断是否要显示补签图标
        val drawable2 = SkinResources.getInstance().getDrawable2(R.drawable.icon_fill_clock)
        // setCompoundDrawables draws nothing unless bounds are set, so bounds are given only when
        // the badge will actually be shown.
        if (punchResult.isReplenish) {
            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
        }
        itemView.findViewById<TextView>(R.id.userNameTv).setCompoundDrawables(null, null, if (punchResult.isReplenish) drawable2 else null, null)

        // timeTv
        val formatTime = DateUtils.formatRelativeTime(bean.createTime)
        itemView.findViewById<TextView>(R.id.timeTv).text = formatTime

        // With keepDays 5 the subtitle is the punch_keep_day string formatted with 5; with 0 the
        // view is hidden instead.
        if(bean.keepDays == 0){ //不能显示0天
            itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.GONE
        } else{
            itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.subTitleTv).text = itemView.resources.getString(R.string.punch_keep_day, bean.keepDays)
        }

        ImageLoaderUtils.loadAvatar(itemView.context, sender.avatar, itemView.findViewById(R.id.avatarIv))

        // revokeTv
        if (Myself.get().userId == bean.sender.id) {
            // The sender is the current user, so the button becomes a delete action with the
            // withdraw icon.
            setActionButton(itemView.findViewById(R.id.revokeTv), R.drawable.icon_12px_withdraw, R.string.msg_delete)
        } else {
            if (allowShield) {
                setActionButton(itemView.findViewById(R.id.revokeTv), R.drawable.icon_12px_shielding, R.string.shield)
            } else {
                itemView.findViewById<TextView>(R.id.revokeTv).visibility = View.GONE
            }
        }

        // audioPlayContainer
        if (bean.audio != null) {
            // The duration text is filled on every bind, but the wave animation depends on what
            // the shared player is playing right now.
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(bean.audio.duration)
            val playing = AudioPlayerManager.getInstance().playingStatus
            if (playing != null && playing.source != null) {
                // A row counts as playing only when the player's source equals the cache key built
                // from this record's id; any other source, or no source at all, stops the
                // animation, so a reused view can't keep animating for another item.
                val itemKey = AudioHelper.buildCacheKey(itemView.context, bean.id)
                if (playing.source == itemKey) {
                    VoiceAnimHelper.startAnimation(itemView.findViewById(R.id.audioIv))
                } else {
                    VoiceAnimHelper.stopAnimation(itemView.findViewById(R.id.audioIv))
                }
            } else {
                VoiceAnimHelper.stopAnimation(itemView.findViewById(R.id.audioIv))
            }
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.GONE
        }

        // contentTv
        val content = bean.content
        // Only one of the two content views is shown: the folding one in the list, the plain one
        // in detail mode.
        if (StringUtils.isNotEmpty(content)) {
            val contentTv: TextView = if (isDetail) itemView.findViewById<TextView>(R.id.contentTv_detail) else itemView.findViewById<FoldableTextView2>(R.id.contentTv)
            renderContent(content, contentTv)
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).visibility = if(isDetail) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.contentTv_detail).visibility = if(isDetail) View.VISIBLE else View.GONE

        } else {
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.contentTv_detail).visibility = View.GONE
        }

        // A video takes priority over images; the image grid container is hidden and the cover is
        // sized from the video's width and height before loading.
        if (bean.video != null) {
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.nineGridLl).visibility = View.GONE

            val videoIv = itemView.findViewById<VideoImageView>(R.id.videoIv)
            videoIv.setImageWidthHeightMore(bean.video.width, bean.video.height)

            ImageLoaderUtils.loadImage(itemView.context, bean.video.coverUrl, itemView.findViewById(R.id.videoIv), R.drawable.img_cross_logo)
        } else {
            val hasAudio = bean.audio != null
            val hasImages = bean.images != null && bean.images.size > 0
            // The grid container stays visible when there is audio even if there are no images.
            itemView.findViewById<LinearLayout>(R.id.nineGridLl).visibility = if (hasAudio || hasImages) View.VISIBLE else View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.GONE
            val simpleGridImageView = itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
            // The grid callbacks are replaced on each bind so they capture this bean and index
            // into its current image list.
            simpleGridImageView.onSimpleGridImageListener = object : SimpleGridImageView.OnSimpleGridImageListener {
                override fun createImageView(context: Context): ImageView {
                    return delegate.createImageView(context)
                }

                override fun onBindImageView(position: Int, imageView: ImageView) {
                    delegate.loadImage(imageView, bean.images[position], bean.images.size)
                }

                override fun onImageClick(position: Int, view: ImageView) {
                    NoticeDelegate.showPunchImages(view, position, bean.images, 2, bean)
                }
            }
            // The image count is taken from the hasImages check, so it is zero when the punch has
            // only audio or only text.
            val imageCount = if (hasImages) bean.images.size else 0
            // With exactly one image the grid gets that image's own width and height, so it can
            // size a single picture from its real dimensions.
            if (imageCount == 1) {
                val simpleGridImageView = itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
                val attachment = bean.images[0]
                simpleGridImageView.setImageWidthHeightMore(attachment.width, attachment.height)
            }
            simpleGridImageView.setImageCount(imageCount)
        }

        // tagListView
        val tag = bean.tag
        if (StringUtils.isNotEmpty(tag)) {
            // A tag string such as a,b yields two labels.
            val list = tag.split(",")
            if (list.isNotEmpty()) {
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).visibility = View.VISIBLE
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).setTextViews(ArrayList(list))
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).requestLayout()
            } else {
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).visibility = View.GONE
            }
        } else {
            itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).visibility = View.GONE
        }
    }

    /**
     * Shows the button with a left icon; bounds must come from the drawable's intrinsic size
     * because setCompoundDrawables uses the bounds as given, and the padding of 10 is in pixels.
     */
    private fun setActionButton(textView: TextView, iconRes: Int, textRes: Int) {
        textView.visibility = View.VISIBLE
        textView.text = itemView.context.resources.getString(textRes)
        val iconDrawable = SkinResources.getInstance().getDrawable2(iconRes)
        iconDrawable.setBounds(0, 0, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
        textView.compoundDrawablePadding = 10
        textView.setCompoundDrawables(iconDrawable, null, null, null)
    }

    /**
     * 为内容赋值 自动分析带有链接的内容并且设置对应的颜色
     */
    private fun renderContent(content: String, textView: TextView) {
        // The text view's current colors are passed so linked text is rendered against the view's
        // own styling.
        ContentUtils.setTextWithLinks(itemView.context, content, textView, textView.textColors)
    }

    init {
        if (onItemListener != null) {
            // Each handler reports the click to EventDispatcher first, then forwards the view, the
            // holder's adapter position at click time and the last bound record; the adapter
            // position is read when the click happens, not when the handler is set.
            itemView.findViewById<RelativeLayout>(R.id.rootRl).setOnClickListener{
                EventDispatcher.onClick(it)
                onItemListener.onAvatarClick(it, adapterPosition, punchResult)
            }

            //点赞或者撤销，发表评论
            itemView.findViewById<AvatarImageView>(R.id.avatarIv).setOnClickListener{
                EventDispatcher.onClick(it)
                onItemListener.onCommentClick(it, adapterPosition, punchResult)
            }
            itemView.findViewById<TextView>(R.id.revokeTv).setOnClickListener{
                EventDispatcher.onClick(it)
                onItemListener.onLikeClick(it, adapterPosition, punchResult)
            }

            //音频
            itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener {
                EventDispatcher.onClick(it)
                // The audio frame is the tap target, but the listener gets the audio icon so it
                // can drive the wave animation on that view.
                val icon = itemView.findViewById<ImageView>(R.id.audioIv)
                onItemListener.onClick(icon, adapterPosition, punchResult)
            }

            //分享
            itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener {
                EventDispatcher.onClick(it)
                onItemListener.onShareClick(it, adapterPosition, punchResult)
            }

            //内容长按
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).setOnLongClickListener {
                // The listener's Boolean return is used as the long-click result, deciding whether
                // the long press is consumed before a normal click.
                onItemListener.onMoreClick(it, adapterPosition, punchResult)
            }
            //内容点击
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).setOnClickListener {
                EventDispatcher.onClick(it)
                onItemListener.onAvatarClick(it, adapterPosition, punchResult)
            }
            //查看大图
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).setOnClickListener{
                EventDispatcher.onClick(it)
                onItemListener.onImageClick(it, adapterPosition, punchResult)
            }

            //标签
            itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).setOnMultipleTVItemClickListener(object: LabelTextViewGroup.OnMultipleTVItemClickListener {
                override fun onMultipleTVItemClick(view: View, position: Int) {
                    // The position passed here is the label's index inside the label group, not
                    // the row's adapter position.
                    onItemListener.onAudioClick(view, position, punchResult)
                }
            })
        }

        // Touch tracking on the content text is set up whether or not a listener was supplied.
        PopupMenu.trackTouchPosition(itemView.findViewById<FoldableTextView2>(R.id.contentTv))
    }
}
