/*
 * Binds one homework submission into a RecyclerView row: sender avatar and name, countdown
 * subtitle, relative update time, text content, review badge, voice clip, image grid and video
 * cover. Click handlers are attached once in init and read mHomeworkResult, which bind sets, so
 * bind must run before any tap reaches them. Each tap goes to the optional
 * HomeworkResultClickListener with the current adapterPosition. Each optional section has its
 * visibility set both ways on every bind, because a recycled row still shows whatever the previous
 * item left.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.HomeworkResult

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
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
 * The mIsDetail flag picks the plain text view over the foldable one, mIsJobTask gates the review
 * badge, and mDeadlineTimeMills is both passed to click callbacks and used to decide whether the
 * delete action shows.
 */
class HomeworkResultViewHolder2(
    itemView: View,
    private val mHomeworkResultClickListener: HomeworkResultClickListener?,
    private val mIsDetail: Boolean,
    private val mIsJobTask: Boolean,
    private val mDeadlineTimeMills: Long
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Builds and loads the image views for the grid, one instance per holder.
     */
    private val mNoticeDelegate: NoticeDelegate = NoticeDelegate()
    /**
     * Set at the start of bind; the handlers read it at tap time, so a tap before the first bind
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var mHomeworkResult: HomeworkResult

    init {
        // With a null listener no handler is installed at all. adapterPosition is read when the
        // tap happens, so it can be NO_POSITION (-1) while the item is being removed.
        if (mHomeworkResultClickListener != null) {
            itemView.findViewById<RelativeLayout>(R.id.rootRl).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultClickWithId(
                        it,
                        adapterPosition,
                        mHomeworkResult,
                        mDeadlineTimeMills
                )
            }
            // A tap on the avatar goes to onResultPraise.
            itemView.findViewById<AvatarImageView>(R.id.avatarIv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultPraise(
                    it,
                    adapterPosition,
                    mHomeworkResult
                )
            }
            // This view is labelled as delete in bind, and its tap goes to onResultComment.
            itemView.findViewById<TextView>(R.id.revokeTv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultComment(
                    it,
                    adapterPosition,
                    mHomeworkResult
                )
            }
            // The view argument is the audioIv icon, not the tapped frame.
            itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultClick(
                    itemView.findViewById<ImageView>(R.id.audioIv),
                    adapterPosition,
                    mHomeworkResult
                )
            }
            itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultShare(
                    it,
                    adapterPosition,
                    mHomeworkResult
                )
            }
            // The listener's Boolean result is returned as the long-click consumed flag.
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).setOnLongClickListener{
                mHomeworkResultClickListener.onResultLongClick(
                    it,
                    adapterPosition,
                    mHomeworkResult
                )
            }
            // PopupMenu tracks touches on contentTv, the same view whose long click goes to
            // onResultLongClick.
            PopupMenu.trackTouchPosition(itemView.findViewById<FoldableTextView2>(R.id.contentTv))
            // A tap on the folded text acts like a tap on the whole row, including the deadline
            // argument.
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultClickWithId(
                    it,
                    adapterPosition,
                    mHomeworkResult,
                    mDeadlineTimeMills
                )
            }
            // A tap anywhere on the video area goes to onResultDelete.
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).setOnClickListener{
                EventDispatcher.onViewClick(it)
                mHomeworkResultClickListener.onResultDelete(
                    it,
                    adapterPosition,
                    mHomeworkResult
                )
            }
        }
    }

    /**
     * If itemClickListener is non-null, image taps call it with the tapped index instead of
     * opening the default image viewer.
     */
    fun bind(bean: HomeworkResult, itemClickListener: ((position: Int) -> Unit)?) {
        mHomeworkResult = bean
        // The sender can be null, and the avatar and name then receive null.
        val sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.sender, bean.classroomId)
        // 发送者头像信息
        ImageLoaderUtils.loadAvatar(itemView.context, sender?.avatar, itemView.findViewById<AvatarImageView>(R.id.avatarIv))
        itemView.findViewById<TextView>(R.id.userNameTv).text = sender?.displayName
        itemView.findViewById<ImageView>(R.id.excellentIv).visibility = if (bean.isHighQuality) View.VISIBLE else View.GONE
        // When the countdown is empty the subtitle is cleared, so a recycled row does not keep the
        // previous item's text.
        val formatCountdown = DateUtils.formatCountdownChinese(bean.takeTime)   //作业任务要求完成时间(任务完成时间) 倒计时
        if(StringUtils.isNotEmpty(formatCountdown)){
            itemView.findViewById<TextView>(R.id.subTitleTv).text = itemView.context.resources.getString(R.string.homework_task_time, formatCountdown)
        } else {
            itemView.findViewById<TextView>(R.id.subTitleTv).text = ""
        }
        itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatRelativeTime(bean.updateTime)  //作业更新时间

        // The result is true when there is no deadline (0) or the deadline is still in the future.
        // For example, a deadline of now + 5000 gives true, now - 5000 gives false, and any
        // negative value gives false.
        val isOverDueTime =
            if (mDeadlineTimeMills != 0L && (mDeadlineTimeMills <= 0 || mDeadlineTimeMills - System.currentTimeMillis() <= 0)) false else true
        val isMine = Myself.get().userId == bean.sender
        val status = bean.status
        // These are exact string matches, so a null or unknown status counts as revokable.
        val isRevokable = !(status == "Pass" || status == "Reviewed" || status == "Review") // 已批改状态不可以删除撤回
        // The delete action shows only when the result is the current user's own, the time check
        // passes and the status is not one of the three reviewed states.
        if (isMine && isOverDueTime&&isRevokable) {
            setIconAndText(itemView.findViewById<TextView>(R.id.revokeTv), R.drawable.icon_12px_withdraw, R.string.msg_delete)
        } else {
            itemView.findViewById<TextView>(R.id.revokeTv).visibility = View.GONE
        }

        // The view that is filled is chosen by mIsDetail, and the other one is hidden.
        if (StringUtils.isNotEmpty(bean.content)) {
            val contentView = if (mIsDetail){
                 itemView.findViewById<TextView>(R.id.contentTv_detail)
            }else{
                itemView.findViewById<FoldableTextView2>(R.id.contentTv)
            }
            showContent(bean.content, contentView)
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).visibility = if (mIsDetail) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.contentTv_detail).visibility = if (mIsDetail) View.VISIBLE else View.GONE
        } else {
            itemView.findViewById<FoldableTextView2>(R.id.contentTv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.contentTv_detail).visibility = View.GONE
        }
        // Reviewed uses icon_42x15_set and every other status uses the _2 variant. Since the badge
        // shows only for Review and Reviewed, the _2 variant appears only for Review.
        itemView.findViewById<ImageView>(R.id.statusIv).setImageDrawable(
                SkinResources.getProvider().getDrawable2(
                        if (status == "Reviewed") R.drawable.icon_42x15_set else R.drawable.icon_42x15_set_2
                )
        )
        // Outside job tasks the badge is always hidden, whatever the status.
        itemView.findViewById<ImageView>(R.id.statusIv).visibility = if (!mIsJobTask) View.GONE else {
                if (status == "Review" || status=="Reviewed") View.VISIBLE else View.GONE
        }

        // 语音
        bean.audio?.let { audio ->
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(audio.duration)
            // The animation runs only if the player's current source equals the cache key built
            // from this result's id. Re-checking on every bind restores the right state for
            // recycled rows.
            val playingStatus = AudioPlayerManager.getInstance().playingStatus
            val source = playingStatus?.source
            if (source != null && source == AudioHelper.buildCacheKey(itemView.context,bean.id)) {
                VoiceAnimHelper.startAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            } else {
                VoiceAnimHelper.stopAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            }
        } ?: let {
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.GONE
        }

        // orEmpty guards against a null list. Inside the branch the list is non-empty, so size and
        // first() are valid there.
        bean.images.run {
            if (this.orEmpty().isNotEmpty()) {
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).visibility = View.VISIBLE
                // The listener is replaced on every bind so that its closures capture the current
                // bean and itemClickListener.
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).onSimpleGridImageListener = (object : SimpleGridImageView.OnSimpleGridImageListener {
                    override fun createImageView(context: Context): ImageView {
                        return mNoticeDelegate.createImageView(context).apply {
                            AccessibilityHelper.setDescriptionFromRes(this, R.string.enter_correction_mode_20102_3)
                        }
                    }

                    override fun onBindImageView(position: Int, imageView: ImageView) {
                        // The total image count is passed along with each image to loadImage.
                        mNoticeDelegate.loadImage(imageView, bean.images[position], bean.images.size)
                    }

                    // The default viewer receives the full image list, the tapped index and the
                    // bean.
                    override fun onImageClick(position: Int, imageView: ImageView) {
                        if (itemClickListener == null)
                            NoticeDelegate.showHomeworkImages(imageView, position, bean.images, 0, bean)
                        else
                            itemClickListener.invoke(position)
                    }
                })
                // A single image is sized from its own width and height. Larger counts go only
                // through setImageCount.
                if (this.size == 1) {
                    itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageWidthHeightMore(first().width, first().height)
                }
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageCount(this.size)
            } else {
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).visibility = View.GONE
            }
        }
        // 视频
        bean.video?.let { video ->
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.VISIBLE
            // The video view is sized from the video's dimensions, and img_cross_logo is the
            // placeholder while the cover loads.
            itemView.findViewById<VideoImageView>(R.id.videoIv).setImageWidthHeightMore(video.width,video.height)
            ImageLoaderUtils.loadImage(itemView.context,video.coverUrl,itemView.findViewById<VideoImageView>(R.id.videoIv),R.drawable.img_cross_logo)
        }?: let {
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.GONE
        }
    }



    /**
     * The view's current text colors are passed along with the content to setTextWithLinks.
     */
    private fun showContent(content: String, contentTv: TextView) {
        ContentUtils.setTextWithLinks(itemView.context, content, contentTv, contentTv.textColors)
    }

    /**
     * Shows the view and puts the text and a left icon on it.
     */
    private fun setIconAndText(textView: TextView, @DrawableRes drawableResId: Int, @StringRes resId: Int) {
        textView.visibility = View.VISIBLE
        textView.text = itemView.context.resources.getString(resId)
        val drawable: Drawable = SkinResources.getProvider().getDrawable2(drawableResId)
        // setCompoundDrawables draws using the drawable's bounds, so without setBounds the icon
        // would have zero size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // This padding is in raw pixels, not dp.
        textView.compoundDrawablePadding = 10
        textView.setCompoundDrawables(drawable, null, null, null)
    }

}
