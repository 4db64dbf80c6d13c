/*
 * Binds one growth record and an optional message into a list row. The row holds a creator header
 * and audience line, an action button, an audio strip, text, a video or image grid, and tag
 * labels. bind stores the record and message in fields first, then calls helpers in a fixed order;
 * each helper reads those fields and sets the content and visibility of its own views. Click
 * handlers are wired once in init and read the record, message and adapter position only when a
 * click happens. Because of this, bind must have run before any click arrives.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.component1
import androidx.core.util.component2

import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.common.module.view.LabelTextViewGroup
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils2
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.user.common.AvatarHelper
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SessionCache

class GrowthRecordViewHolder3(
    itemView: View,
    listener: OnMessageActionListener<GrowthRecord>?,
    itemclickListener: LabelTextViewGroup.OnMultipleTVItemClickListener?
) : BaseViewHolder(itemView) {
    /**
     * Read by bindCreatorInfo and bindContent, so a change here only shows after the next bind
     * call.
     */
    private var expanded = false
    private var selectMode = false

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }

    /**
     * lateinit: the click lambdas from init read this field, so a click before the first bind
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var growthRecord: GrowthRecord
    /**
     * Whether this is null chooses which rule set bindRevokeButton applies.
     */
    private var message: Message? = null
    private val mImageDelegate = NoticeDelegate()

    /**
     * Shows tv with a string resource and a skinned drawable on its left side; the drawable is
     * looked up through SkinResources rather than the plain resources.
     */
    private fun setActionButton(tv: TextView, icon: Int, text: Int) {
        tv.visibility = View.VISIBLE
        tv.text = itemView.context.resources.getString(text)
        val drawable = SkinResources.getInstance().getDrawable2(icon)
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so the
        // bounds are set to the drawable's intrinsic size first.
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        // This padding is in pixels, not dp.
        tv.compoundDrawablePadding = 10
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Chooses one of three actions (withdraw, delete or shield) for revokeTv, or hides it. With a
     * message present, the choice depends on canRevoke, then on isFromMine together with
     * canDelete. Without a message, it also depends on the session's primaryId.
     */
    private fun bindRevokeButton() {
        if (message != null) {
            if (growthRecord!!.canRevoke()) {
                setActionButton(
                    itemView.findViewById<TextView>(R.id.revokeTv),
                    R.drawable.icon_12px_withdraw,
                    R.string.msg_delete
                )
            } else if (message!!.isFromMine && growthRecord!!.canDelete()) {
                setActionButton(
                    itemView.findViewById<TextView>(R.id.revokeTv),
                    R.drawable.icon_12px_delete,
                    R.string.delete
                )
            } else {
                itemView.findViewById<TextView>(R.id.revokeTv).visibility = View.GONE
            }
        } else {
            // With primaryId 1, a record that cannot be revoked always gets the delete button,
            // whatever canDelete returns. The early return skips the checks below.
            if (SessionCache.getInstance().primaryId == 1) {
                if (!growthRecord!!.canRevoke()) {
                    setActionButton(
                        itemView.findViewById<TextView>(R.id.revokeTv),
                        R.drawable.icon_12px_delete,
                        R.string.delete
                    )
                    return
                }
            }

            // Reached with primaryId other than 1, or with primaryId 1 when the record can be
            // revoked. Example: primaryId 2 with canRevoke false always hides the button.
            if (growthRecord!!.canRevoke()) {
                setActionButton(
                    itemView.findViewById<TextView>(R.id.revokeTv),
                    R.drawable.icon_12px_withdraw,
                    R.string.msg_delete
                )
            } else if (SessionCache.getInstance().primaryId == 0
                && growthRecord!!.canDelete()) {
                setActionButton(
                    itemView.findViewById<TextView>(R.id.revokeTv),
                    R.drawable.icon_12px_shielding,
                    R.string.shield
                )
            } else {
                itemView.findViewById<TextView>(R.id.revokeTv).visibility = View.GONE
            }
        }
    }

    /**
     * Fills the header. An absent creatorInfo leaves name and avatar as empty strings, and the
     * empty avatar string is still handed to the loader.
     */
    private fun bindCreatorInfo() {
        var name = ""
        var avatar = ""
        val user = growthRecord!!.creatorInfo
        if (user != null) {
            name = user.realname
            avatar = user.avatar
        }
        itemView.findViewById<TextView>(R.id.userNameTv).text = name
        ImageLoaderUtils.loadAvatar(
            itemView.context,
            avatar,
            itemView.findViewById<AvatarImageView>(R.id.avatarIv)
        )

        val time = DateUtils.formatRelativeTime(growthRecord!!.createTime)
        itemView.findViewById<TextView>(R.id.timeTv).text = time

        // A record aimed at no classroom and no user is labelled only_self, and the summary below
        // is skipped. In that case setSingleLine is not called.
        val classrooms = growthRecord!!.classrooms
        val users = growthRecord!!.users
        var mIsOnlySelf = false
        if (classrooms.isEmpty() && users.isEmpty()) {
            itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.subTitleTv).text = itemView.resources.getString(R.string.only_self)
            mIsOnlySelf = true
        }
        if (!mIsOnlySelf) {
            // summarize returns an androidx Pair, which is destructured through the imported
            // component1/component2. The first part is a count and the second is the text to show.
            val (userCount, usersString) = GrowthRecordUtils2.summarize(
                growthRecord,
                expanded, 2)
            val len = usersString.length
            if (len > 0) {
                itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
                if (expanded) {
                    itemView.findViewById<TextView>(R.id.subTitleTv).text = usersString!!.toString()
                } else {
                    // When collapsed, a count up to 3 shows the text alone. For example, a count
                    // of 5 puts the text into the record_people format string.
                    if (userCount.compareTo(3) <= 0) {
                        itemView.findViewById<TextView>(R.id.subTitleTv).text = usersString.toString()
                    } else {
                        itemView.findViewById<TextView>(R.id.subTitleTv).text =
                            itemView.resources.getString(R.string.record_people, usersString)
                    }
                }
            } else {
                // INVISIBLE keeps the subtitle's layout space, unlike GONE.
                itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.INVISIBLE
            }
            // A collapsed row keeps the subtitle to one line; an expanded row allows it to wrap.
            itemView.findViewById<TextView>(R.id.subTitleTv).setSingleLine(!expanded)
        }
    }

    /**
     * Both fields are assigned before the helpers run because every helper reads them rather than
     * taking parameters.
     */
    fun bind(bean: GrowthRecord, message: Message?) {
        this.message = message
        this.growthRecord = bean
        bindCreatorInfo()
        bindRevokeButton()
        bindAudio()
        bindContent()
        bindVideoAndImages()
        bindTags()
        // Each media kind adds at most 1, so any images, an audio or a video makes the sum
        // positive. For example, images with no audio or video give 1 + 0 + 0 = 1, and the
        // container is shown.
        val count = if (growthRecord!!.growthRecordImageList?.isNotEmpty() == true) 1 else 0
        val has_audio = growthRecord!!.growthRecordAudio != null
        val has_video = growthRecord!!.growthRecordVideo != null
        // The media container is only shown when there are images, audio or a video
        itemView.findViewById<LinearLayout>(R.id.nineGridLl).visibility =
                if (count + (if (!has_audio) 0 else 1) + (if (!has_video) 0 else 1) > 0) View.VISIBLE else View.GONE
    }

    /**
     * tagTv is always hidden here; only labelTv shows tags.
     */
    private fun bindTags() {
        val tagStr = growthRecord.tag
        itemView.findViewById<TextView>(R.id.tagTv).visibility = View.GONE
        if (!TextUtils.isEmpty(tagStr)) {
            // For a non-empty string, split always returns at least one element, so this check
            // always passes. For example, "a,b" gives two labels and "a," gives "a" plus an empty
            // entry.
            val tags = tagStr.split(",")
            if (tags.isNotEmpty() ) {
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).visibility = View.VISIBLE
                itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).setTextViews(tags)
            }
        } else {
            itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).visibility = View.GONE
        }
    }

    /**
     * A video takes precedence: when one is present the image grid is hidden even if images exist.
     */
    private fun bindVideoAndImages() {
        val video = growthRecord!!.growthRecordVideo
        if (video != null) {
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.VISIBLE
            itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).visibility = View.GONE
            // The video thumbnail is sized from the video's width and height before its cover is
            // loaded, with img_cross_logo as the placeholder.
            itemView.findViewById<VideoImageView>(R.id.videoIv).setImageWidthHeightMore(video.width, video.height)
            ImageLoaderUtils.loadImage(
                itemView.context,
                video.coverUrl,
                itemView.findViewById<VideoImageView>(R.id.videoIv),
                R.drawable.img_cross_logo
            )
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).visibility = View.GONE
            val has_images = growthRecord!!.growthRecordImageList?.isNotEmpty() == true
            itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).visibility = if (has_images) View.VISIBLE else View.GONE
            if (has_images) {
                // A new listener replaces the previous one on each bind. Its callbacks read
                // growthRecord when they run, so they use the record from the latest bind.
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).onSimpleGridImageListener = (object :
                    SimpleGridImageView.OnSimpleGridImageListener {
                    override fun createImageView(context: Context): ImageView {
                        return mImageDelegate.createImageView(context)
                    }

                    override fun onBindImageView(position: Int, imageView: ImageView) {
                        // position indexes growthRecordImageList directly, so it must stay below
                        // the count passed to setImageCount below.
                        val image = growthRecord!!.growthRecordImageList!![position]
                        mImageDelegate.loadImage(
                            imageView,
                            image,
                            growthRecord!!.growthRecordImageList!!.size
                        )
                    }

                    override fun onImageClick(position: Int, imageView: ImageView) {
                        NoticeDelegate.showGrowthRecordImages(
                            imageView,
                            position,
                            growthRecord!!.growthRecordImageList,
                            growthRecord!!
                        )
                    }
                })
                val image_size = growthRecord!!.growthRecordImageList!!.size
                // Only a single image passes its own width and height to the grid; larger sets
                // only pass a count.
                if (image_size == 1) {
                    val image = growthRecord!!.growthRecordImageList!![0]
                    itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageWidthHeightMore(image.width, image.height)
                }
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageCount(image_size)
            }
        }
    }

    private fun bindContent() {
        val text_content = growthRecord!!.content
        if (!TextUtils.isEmpty(text_content)) {
            itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
            // The view's current text colors are passed along with the text.
            ContentUtils.setTextWithLinks(
                itemView.context,
                text_content,
                itemView.findViewById<TextView>(R.id.contentTv),
                itemView.findViewById<TextView>(R.id.contentTv).textColors
            )
            // Collapsed rows are limited to 3 lines. Expanded rows clear the limit, so a recycled
            // view does not keep an earlier one.
            if (!expanded) {
                itemView.findViewById<TextView>(R.id.contentTv).setMaxLines(3)
            } else {
                itemView.findViewById<TextView>(R.id.contentTv).setMaxLines(Int.MAX_VALUE)
            }
        } else {
            // contentTv is hidden when there is no text and shown again when a record has text.
            // totalContentTv is hidden only when the row is collapsed.
            itemView.findViewById<TextView>(R.id.contentTv).visibility = View.GONE
            if (!expanded) {
                itemView.findViewById<TextView>(R.id.totalContentTv).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the audio strip with its formatted duration. The voice animation runs only if the
     * player is currently playing this record.
     */
    private fun bindAudio() {
        val audio = growthRecord!!.growthRecordAudio
        if (audio != null) {
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.audioDurationTv).text = VoiceAnimHelper.formatDuration(audio.duration)
            // A record counts as playing when the player's current source equals the cache key
            // built from this record's recordId.
            val currentSource = AudioPlayerManager.getInstance().playingStatus?.source
            // With nothing playing, this is null. The null case falls to stopAnimation, which also
            // clears an animation left over from a recycled row.
            val isCurrentAudio = currentSource?.let { it == AudioHelper.buildCacheKey(itemView.context, growthRecord!!.recordId) }

            if (isCurrentAudio == true) {
                VoiceAnimHelper.startAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            } else {
                VoiceAnimHelper.stopAnimation(itemView.findViewById<ImageView>(R.id.audioIv))
            }
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.audioRootCl).visibility = View.GONE
        }
    }

    /**
     * Registers contentTv with PopupMenu.trackTouchPosition for touch position tracking. Each
     * click handler first passes the view to EventDispatcher.onViewClick.
     */
    init {
        PopupMenu.trackTouchPosition(itemView.findViewById<TextView>(R.id.contentTv))
        // With no listener, none of the row's click or long-click handlers are set; only the label
        // listener below is attached.
        if (listener != null) {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                // adapterPosition is read when the click happens, not when the handler is created,
                // so it follows the row's current position.
                listener.onMessageClick(v, adapterPosition, growthRecord, message)
            }
            itemView.findViewById<AvatarImageView>(R.id.avatarIv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onRetryClick(v, adapterPosition, growthRecord)
            }
            itemView.findViewById<TextView>(R.id.revokeTv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onReportClick(v, adapterPosition, growthRecord)
            }
            itemView.findViewById<FrameLayout>(R.id.audioFl).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onVideoClick(itemView.findViewById<ImageView>(R.id.audioIv), adapterPosition, growthRecord)
            }
            itemView.findViewById<FrameLayout>(R.id.moreFl).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onImageClick(v, adapterPosition, growthRecord)
            }
            itemView.findViewById<TextView>(R.id.contentTv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onAudioPlay(v, adapterPosition, growthRecord)
            }
            // The long-click result comes straight from listener.onLongClick, so the listener
            // decides whether the event is consumed.
            itemView.findViewById<TextView>(R.id.contentTv).setOnLongClickListener { v -> listener.onLongClick(v, adapterPosition, growthRecord) }
            itemView.findViewById<ConstraintLayout>(R.id.videoPlayerCl).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                listener.onReplyClick(v, adapterPosition, growthRecord)
            }
        }
        // This runs whether or not itemclickListener is null.
        itemView.findViewById<LabelTextViewGroup>(R.id.labelTv).setOnMultipleTVItemClickListener(itemclickListener)
    }

    private val helper: AvatarHelper

    /**
     * This block runs after the first init block, following declaration order, so helper is
     * assigned here with a maximum avatar count of 8.
     */
    init {
        helper = AvatarHelper()
        helper.setMaxAvatarCount(8)
    }

    companion object
}
