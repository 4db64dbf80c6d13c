/*
 * Base item provider that fills a message card in the message list and wires its taps; subclasses
 * add the body by calling the bind helpers for text, images, video, attachments, links and audio.
 * convert fills the parts every card shares (title, time bar, receipt statistics, schedule note,
 * unread badge, click handlers), and each tap path ends in trackMessageClick or markRead, which
 * clear the unread state and post refresh events. One frame animation and one MessageActionHelper
 * are shared by every row the provider binds, so releaseAudio stops playback-related work for all
 * of them at once.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader as ImageLoaderManager
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.commons.UrlAdapter
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.ReceiptAttitude
import com.ixravel.logic.model.Video
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.MessageTempData
import java.util.ArrayList
import java.util.Date
import kotlin.math.max
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.BiCallback
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.common.widget.MsgCardTitle
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter.AdapterCallback
import org.ixnozo.blackboard.android.features.message.home.callback.MessageFilter
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.support.attachment.AttachmentHelper
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.PlaybackHost
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiImageView
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardVideoView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * 消息列表条目抽象基类
 */
abstract class MessageCardAdapter : BaseItemProvider<Message, BaseViewHolder>() {

    /**
     * Stored by setItemDelegate; no code in this class reads it.
     */
    private lateinit var delegate: AdapterCallback
    /**
     * Optional; when it was never set, handleLongClick falls back to the operation sheet, which
     * the isInitialized check makes possible.
     */
    private lateinit var longClickListener: MessageFilter
    private var audioMoreClickListener: BiCallback<Message, View>? = null
    /**
     * Builds the long-press menu and runs its actions; releaseAudio cancels its pending requests.
     */
    private val operationHelper = MessageActionHelper()

    /**
     * Created on first use, so the voice frames load only when audio starts or releaseAudio runs;
     * the one instance moves between rows as playback starts and stops.
     */
    private val frameAnimHelper: FrameAnimationHelper
            by lazy { FrameAnimationHelper().also { applyAudioFrames(it) } }
    /**
     * Passed to menu actions as their source, with an empty string when unset.
     */
    private var sourceTag: String? = null

    private fun applyAudioFrames(helper: FrameAnimationHelper) {
        val list = VoiceAnimHelper.getVoiceFrames()
        // The last frame of the voice sequence is given as the first argument together with the
        // whole list; max keeps the index at 0 for a list with fewer than two frames.
        helper.setFrames(list[max(0, list.size - 1)], list)
    }

    fun setLongClickListener(listener: MessageFilter) {
        longClickListener = listener
    }

    fun setItemDelegate(delegate: AdapterCallback) {
        this.delegate = delegate
    }

    /**
     * Fills the shared parts of a card; a null item leaves the holder untouched. Live messages get
     * only the title, time bar and whole-card taps.
     */
    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        item?.run {
            setupTitle(this, helper)

            helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.setContent(this)

            // 直播消息不显示底部统计与定时信息
            if (category != Message.Category.LIVE_MESSAGE) {
                // The statistics row depends on the message being the user's own or observed and
                // not still waiting for delivery.
                helper?.setGone(R.id.layout_statistic, isMineOrObserver(this) && !isPendingSchedule(this))
                receipt?.let {
                    // Receipt counts read as done over total, e.g. 3 of 10 receipted gives "3/10";
                    // the right side does the same with feedback counts.
                    val leftText = String.format("%d/%d", it.receipted, it.total)
                    helper?.getView<TextView>(R.id.left_statistic)?.text = leftText
                    helper?.getView<TextView>(R.id.left_statistic)?.setOnClickListener {
                        openFeedbackPrimary(this)
                    }
                    val rightText = String.format("%d/%d", it.feedbacked, it.total)
                    helper?.getView<TextView>(R.id.right_statistic)?.text = rightText
                    helper?.getView<TextView>(R.id.right_statistic)?.setOnClickListener {
                        openFeedbackSecondary(this)
                    }
                }

                // Shown first, then hidden again in the else branch, so only pending scheduled
                // messages keep the delivery-time row.
                helper?.setGone(R.id.layout_update_info, true)
                if (isPendingSchedule(this)) {  // 定时消息
                    var text = mContext.getString(R.string.msg_timing_time,
                            DateUtils.formatRelativeShort(deliveryTime, true))
                    // Daily surveys wrap the already formatted time text in a second string, so
                    // the relative time appears inside the daily wording.
                    if (surveyV2?.isDaily == true) {
                        text = mContext.getString(R.string.msg_timing_time_daily, text)
                    }
                    helper?.getView<TextView>(R.id.tv_update_time)?.text = text
                } else {
                    helper?.setGone(R.id.layout_update_info, false)
                }

                if (ContentUtils.hasUnreadMessage(this)) {
                    helper?.setGone(R.id.tv_badge, true)
                    helper?.getView<TextView>(R.id.tv_badge)?.text = ContentUtils.formatBadgeCount(unreadCount)
                } else {
                    helper?.setGone(R.id.tv_badge, false)
                }

                // The content view handles its own taps, so they would not otherwise reach the
                // card's handlers below; it gets the same actions.
                helper?.getView<TextView>(R.id.content)?.setOnClickListener {
                    trackMessageClick(this)
                }
                helper?.getView<View>(R.id.content)?.setOnLongClickListener {
                    handleLongClick(this)
                }
            }

            // Set for every category, including live messages, which skip the block above.
            helper?.getView<View>(R.id.layout_item)?.setOnClickListener {
                trackMessageClick(this)
            }

            helper?.getView<View>(R.id.layout_item)?.setOnLongClickListener {
                handleLongClick(this)
            }
        }
    }

    /**
     * A non-empty messageTitle is used as is; otherwise the creation time is formatted with the
     * month-day pattern and then passed through formatCreateDate.
     */
    open fun setupTitle(message: Message, helper: BaseViewHolder?) {
        var createDate = message.messageTitle
        if (!StringUtils.isNotEmpty(createDate)) {
            // 格式化一个消息的创建日期
            createDate = DateUtils.formatDate(Date(message.createTime), "M月d日")
            createDate = formatCreateDate(createDate)
        }
        val category = message.category
        bindTitle(createDate, category, helper)
    }

    /**
     * Returns an empty string here, so a card without messageTitle shows no date text unless a
     * subclass overrides this.
     */
    open fun formatCreateDate(createDate: String): String {
        return ""
    }

    /**
     * Clicks and long presses are wired directly on views in convert, so the provider-level
     * callbacks do nothing.
     */
    override fun onLongClick(helper: BaseViewHolder?, item: Message?, position: Int): Boolean {
        return false
    }

    override fun onClick(helper: BaseViewHolder?, item: Message?, position: Int) {

    }

    /**
     * Prefers the text already prepared in messageUIFiled; when it is missing the message is
     * formatted on the spot and the fallback is logged with the message id.
     */
    fun setContentText(message: Message, helper: BaseViewHolder?) {
        helper?.getView<TextView>(R.id.content)?.let {
            var content: CharSequence? = null
            val messageUIFiled = message.messageUIFiled
            if (messageUIFiled != null && messageUIFiled.uiContent != null) {
                content = messageUIFiled.uiContent
            }
            if (content == null) {
                Logger2.logInfo("MessageItem#setContentText should not run to this ${message.id}")
                content = MessageUiFieldHelper.formatContent(message)
            }
            ContentUtils.setRichText(content, it)
        }
    }

    fun bindVideo(video: Video, fallbackImage: Boolean, helper: BaseViewHolder?) {
        helper?.getView<MsgCardVideoView>(R.id.video)?.setVideo(video, fallbackImage)
    }

    fun bindTitle(titleText: String, category: Message.Category, helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.setTitle(category, titleText)
    }
    fun bindSubject(subjectText: String, helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.setSubject(subjectText)
    }
    fun clearTitle(helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.styleSubjectSpoken()
    }

    /**
     * Shows up to one row of thumbnails with columnCount columns. With openPager set, tapping a
     * thumbnail opens the pager on a copy of the list at that image's index; if the image is not
     * found, indexOf gives -1 and max turns it into 0.
     */
    fun bindImages(images: List<Image>, openPager: Boolean,
                   helper: BaseViewHolder?,
                   columnCount: Int = 4) {
        val multiImageView = helper?.getView<MultiImageView>(R.id.image)
        multiImageView?.setMaxRows(1)?.
                setColumnCount(columnCount)?.
                setImages(images)?.
                bindImages(object : ImageLoader {
                    override fun <T : Any?> load(imageView: ImageView, path: T) {
                        loadImage(path, imageView)
                        if (openPager) {
                            imageView.setOnClickListener {
                                if (path is Image) {
                                    openImagePager(ArrayList(images), max(images.indexOf(path), 0))
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Single-column, one-row variant that hides the overflow count, accepts drawable ids as well
     * as images, and sets no click handler.
     */
    fun bindImageList(images: List<Any>, helper: BaseViewHolder?) {
        helper?.getView<MultiImageView>(R.id.image)?.setMaxRows(1)?.
                setColumnCount(1)?.
                setShowOverflowCount(false)?.
                setImages(images)?.
                bindImages(object : ImageLoader {
                    override fun <T : Any?> load(imageView: ImageView, path: T) {
                        loadImage(path, imageView)
                    }
                })
    }

    /**
     * Image entries load a square thumbnail sized to the view's measured width; Int entries are
     * drawable resources taken from the current skin; any other type leaves the view unchanged.
     */
    private fun <T> loadImage(path: T, imageView: ImageView) {
        when (path) {
            is Image -> {
                ImageLoaderUtils.loadPartyLogo(mContext, UrlAdapter.thumbnailSquare(path.thumbnail,
                        imageView.measuredWidth), imageView)
            }
            is Int -> {
                imageView.setImageDrawable(SkinResources.getInstance().getDrawable2(
                        path as Int))
            }
            else -> {}
        }
    }

    /**
     * Only the first attachment is shown (icon, name, size); an empty list returns early and
     * leaves the attachment views untouched.
     */
    fun bindAttachments(message: Message, attachments: List<MessageAttachment>, helper: BaseViewHolder?) {
        if (attachments.isEmpty()) {
            return
        }
        val attachment = attachments[0]
        val config = AttachmentHelper.getAttachmentBundle(attachment.id)
        // The count label appears only when there are two or more attachments.
        helper?.setGone(R.id.tv_attachment_count, attachments.size > 1)
        // With several attachments, or a link in the same message, a tap counts as a message click
        // instead of opening a file.
        if (attachments.size > 1 || message.hasLink()){
            // 附件多个或含链接时，按消息点击处理
            helper?.getView<View>(R.id.layout_attachment)?.setOnClickListener {
                trackMessageClick(message)
            }
            helper?.getView<TextView>(R.id.tv_attachment_count)?.text = mContext.getString(
                    R.string.msg_card_attachment_count, attachments.size)
        } else {
            // 附件只有一个时，直接打开文件
            helper?.getView<View>(R.id.layout_attachment)?.setOnClickListener { v ->
                // 音频附件按消息点击处理
                if (config.type == "ATTACHMENT_AUDIO") {
                    trackMessageClick(message)

                } else {
                    FileOpenChooserActivity.start(mContext as Activity, attachment)
                    // 通知消息中的附件，打开附件后标记为已读
                    if (message.category == Message.Category.NOTICE_MESSAGE && !isMineOrObserver(message)) {
                        markRead(message)
                        val feedback = message.receipt
                        if (feedback?.attitude != ReceiptAttitude.OKAY) {
                            MessageFacade.getInstance().setReceiptAttitude(message.id, ReceiptAttitude.OKAY)
                        }
                    }
                }
            }
        }

        val resource = SkinResources.getInstance()
        helper?.getView<ImageView>(R.id.iv_attachment_logo)?.setImageDrawable(resource.getDrawable2(config.iconRes))
        helper?.getView<TextView>(R.id.tv_attachment_title)?.text = attachment.name
        helper?.getView<TextView>(R.id.tv_attachment_size)?.text = ContentUtils.formatFileSize(attachment.size)
    }

    /**
     * Mirrors bindAttachments for links: only the first link's logo, title and URL are shown, and
     * an empty list returns early.
     */
    fun bindLinks(message: Message, links: List<Extras.ExtrasLink>, helper: BaseViewHolder?) {
        if (links.isEmpty()) {
            return
        }
        // The attachment count falls back to 0 when the list is null, so the link opens directly
        // only for exactly one link and no attachments.
        if (links.size > 1 || message.messageAttachment?.size?:0 > 0) {
            helper?.setGone(R.id.tv_link_count, links.size > 1)
            helper?.getView<TextView>(R.id.tv_link_count)?.text =
                    mContext.getString(R.string.msg_card_link_count, links.size)
            helper?.getView<View>(R.id.layout_link)?.setOnClickListener {
                trackMessageClick(message)
            }
        } else {
            helper?.setGone(R.id.tv_link_count, false)
            helper?.getView<View>(R.id.layout_link)?.setOnClickListener {
                ContentUtils.openUrl(mContext, links[0].url)
                // 通知消息中的链接，打开链接后标记为已读
                if (message.category == Message.Category.NOTICE_MESSAGE && !isMineOrObserver(message)) {
                    markRead(message)
                    val feedback = message.receipt
                    if (feedback?.attitude != ReceiptAttitude.OKAY) {
                        MessageFacade.getInstance().setReceiptAttitude(message.id, ReceiptAttitude.OKAY)
                    }
                }
            }
        }
        // A non-blank imageUrl loads remotely with the link icon as placeholder; a blank one shows
        // that icon straight from the skin.
        helper?.getView<ImageView>(R.id.iv_link_logo)?.run {
            val imageUrl = links[0].imageUrl
            if (imageUrl.isNotBlank()) {
                ImageLoaderManager.getInstance().loadWithPlaceholder(mContext, links[0].imageUrl,
                        R.drawable.img_32px_url_link, this)
            } else {
                setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.img_32px_url_link))
            }
        }
        helper?.getView<TextView>(R.id.tv_link_title)?.text = links[0].title
        helper?.getView<TextView>(R.id.tv_link_url)?.text = links[0].url
    }

    /**
     * Each tap preloads playback for this message and audio id; the PlaybackHost callbacks move
     * the shared frame animation onto this row's icon on start and off it on stop.
     */
    fun bindAudio(audio: Audio, message: Message, helper: BaseViewHolder?) {
        helper?.getView<TextView>(R.id.tv_duration)?.text = formatDuration(audio.duration)

        val imageLogo = helper?.getView<ImageView>(R.id.iv_logo)
        imageLogo?.setImageDrawable(SkinResources.getInstance().getDrawable2(
                R.drawable.icon_16px_voice))

        helper?.getView<View>(R.id.layout_audio)?.setOnClickListener {
            AudioPlayerManager.getInstance().preload(mContext, message.id, audio.id,
                    object : PlaybackHost() {
                        override fun onStart() {
                            super.onStart()
                            if (imageLogo is ImageView) {
                                frameAnimHelper.attachTo(imageLogo)
                            }
                        }

                        override fun onStop() {
                            super.onStop()
                            if (imageLogo is ImageView) {
                                frameAnimHelper.detachFrom(imageLogo)
                            }

                        }
                    })
        }
        // Forwards the "more" tap with the message and the tapped view; nothing happens until
        // setAudioMoreClickListener is called.
        helper?.getView<View>(R.id.iv_more)?.setOnClickListener { v ->
            audioMoreClickListener?.accept(message, v)

        }
    }

    /**
     * Durations over 60 split into minutes and seconds, e.g. 125 gives "2’5”"; 60 or less is shown
     * as seconds alone, so 60 gives "60”". Seconds are not zero-padded.
     */
    private fun formatDuration(duration: Int): String {
        val builder = StringBuilder()
        if (duration > 60) {
            val minutes = duration / 60
            val seconds = duration % 60
            builder.append(minutes)
            builder.append("’")
            builder.append(seconds)
            builder.append("”")
        } else {
            builder.append(duration)
            builder.append("”")
        }
        return builder.toString()
    }

    /**
     * Opens the feedback screen with 0 for the receipt side; pending scheduled messages are
     * ignored. mContext must be an Activity.
     */
    open fun openFeedbackPrimary(item: Message) {
        if (isPendingSchedule(item)) {
            return
        }
        FeedbackConditionActivity.start(mContext as Activity, item, 0)
    }
    /**
     * Same as openFeedbackPrimary but passes 1, the feedback side tapped from the right statistic.
     */
    open fun openFeedbackSecondary(item: Message) {
        if (isPendingSchedule(item)) {
            return
        }
        FeedbackConditionActivity.start(mContext as Activity, item, 1)
    }

    /**
     * 设置消息已读 & 通知消息项刷新
     */
    fun markRead(message: Message) {
        // The local count is reset and refresh events are posted only when something was unread
        // and the message is still in this adapter's data; the facade call that clears unread runs
        // every time.
        if (message.unreadCount > 0) {
            message.setUnreadCount(0)
            val position = mData.indexOf(message)
            if (position != -1) {
                // Posts the row position for a list refresh and the message id for the main
                // fragment's read state.
                RxBusUtils.postEvent("MESSAGE_REFRESH_ITEM_POSITION", position)
                RxBusUtils.postEvent("NOTIFY_MAIN_FRAGMENT_ITEM_READ", message.id)
            }
        }
        MessageFacade.getInstance().clearUnread(message.id);
    }

    /**
     * Cancels pending menu-action requests and stops the voice animation; accessing
     * frameAnimHelper creates it if it does not exist yet.
     */
    fun releaseAudio() {
        operationHelper.cancelRequests()
        frameAnimHelper.stop()
    }

    fun setSourceTag(sourceTag: String?) {
        this.sourceTag = sourceTag
    }

    /**
     * 查看图片
     */
    fun openImagePager(imagePagerList: ArrayList<Image>, imagePosition: Int) {
        // R.drawable.img_party_logo is passed along with the image list and the starting index.
        ImagePagerActivity.startAtWithOptions(mContext, imagePagerList, imagePosition,
                R.drawable.img_party_logo)
    }

    /**
     * 长按消息条目
     */
    fun handleLongClick(message: Message): Boolean {
        // A set listener's matches result becomes the return value; otherwise the sheet is shown
        // and the long press is always consumed.
        return if (::longClickListener.isInitialized) {
            longClickListener.matches(message)
        } else {
            showOperationSheet(message)
        }
    }

    /**
     * Builds the menu from the helper's actions for this message; picking an entry runs that
     * action and then dismisses the sheet. mContext must be both a FragmentActivity and a
     * BaseActivity for the casts to succeed.
     */
    private fun showOperationSheet(message: Message): Boolean {
        val actions = operationHelper.getMenuActions(message)
        val dialogFragment = ListBottomSheetDialogFragment.newInstance(
                ArrayList(actions), message)
        dialogFragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                operationHelper.performMenuAction(mContext as FragmentActivity, message, bean,
                        sourceTag ?: "")
                dialogFragment.dismiss()
            }
        })

        val manager = (mContext as BaseActivity).supportFragmentManager
        dialogFragment.show(manager, "ListBottomSheetDialogFragment")
        return true
    }

    fun isMineOrObserver(message: Message): Boolean {
        return message.isObserver || message.isFromMine
    }

    /**
     * Pending means scheduled, delivery still in the future, and delivery later than the message
     * timestamp; once the delivery time passes, the card shows its statistics and the feedback
     * screens open again.
     */
    fun isPendingSchedule(message: Message): Boolean {
        return message.isScheduled &&
                message.deliveryTime - System.currentTimeMillis() > 0 &&
                message.deliveryTime > message.timestamp
    }

    /**
     * Subclasses can override this entry point; by default it records the click the same way as
     * the card taps.
     */
    open fun onMessageClick(message: Message) {
        trackMessageClick(message)
    }

    /**
     * Every card tap ends here, so opening a message both clears its unread state and records a
     * click statistic with the message id and category type.
     */
    open fun trackMessageClick(message: Message) {
        // 将消息标记为已读
        markRead(message)
        // 和业务无关，统计 - 消息点击
        StatisticTracker.track(
                null, null,
                MessageTempData(message.id, message.category.type))
    }

    /**
     * Stores the handler used by the audio card's "more" button; it can be replaced at any time.
     */
    fun setAudioMoreClickListener(onAudioMoreClick: BiCallback<Message, View>) {
        this.audioMoreClickListener = onAudioMoreClick
    }

}
