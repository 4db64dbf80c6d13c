/*
 * Stateless builders that each map one piece of a Message, or a related model, to a display item.
 * Each returns null, or an empty list, when there is nothing to show, so callers append only what
 * comes back. buildEndedBanner and buildTags branch on message.category and then read the
 * sub-object that category uses (punch card, activity, topic, survey or homework). Banner titles
 * and the "me" sender label are read through MainApplication's resources, so those calls need the
 * application instance to exist.
 */
package org.ixnozo.blackboard.android.features.message.notice.builder

import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.ScoreNotice
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTextTitle as AiSpeechItem
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTimeEnd as BannerItem
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTitle as HeaderItem
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLabelArea
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePraise
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo

object MessageItemFactory {

    // Punch card messages take their extras from the punch card when one is present
    @JvmStatic
    fun extractExtras(message: Message): Extras? {
        // If the message is a punch card and its punch card object exists, that object's extras
        // replace messageExtra even when they are null. In that case the result is null and does
        // not fall back to messageExtra.
        var extras: Extras? = message.messageExtra
        if (message.isPunchCard) {
            message.punchcard?.let { punchcard ->
                extras = punchcard.extras
            }
        }
        return extras
    }

    /**
     * Returns a banner titled for the category when its end or expiry time has passed. Returns
     * null for other categories, when the sub-object is missing, or when nothing has ended.
     */
    @JvmStatic
    fun buildEndedBanner(message: Message): BannerItem? {
        var banner: BannerItem? = null
        val currentTime = System.currentTimeMillis()

        when (message.category) {
            Message.Category.PUNCHCARD,
            Message.Category.BLANK_PUNCHCARD,
            Message.Category.SELECT_PUNCHCARD -> {
                message.punchcard?.let { punchcard ->
                    val isEnded = punchcard.endTime in 1 until currentTime || punchcard.isForwardEnd
                    if (isEnded) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.punch_detail_end_title),
                            message = message
                        )
                    }
                }
            }
            Message.Category.ACTIVITY -> {
                message.activity?.let { activity ->
                    val isEnded = activity.expireTime in 1 until currentTime
                    if (isEnded) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.activity_detail_end_title),
                            message = message
                        )
                    }
                }
            }
            // For topics, expiry is checked first. The paused banner appears only for a topic that
            // has not expired but has isAvailable set to false.
            Message.Category.TOPIC_MESSAGE -> {
                message.topic?.let { topic ->
                    val isEnded = topic.expireTime in 1 until currentTime
                    if (isEnded) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.topic_message_detail_end_title),
                            message = message
                        )
                    } else if (!topic.isAvailable) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.topic_paused),
                            message = message
                        )
                    }
                }
            }
            // Surveys are read from surveyV2 and use its expiredTime field under the same 1..now
            // rule.
            Message.Category.SURVEY -> {
                message.surveyV2?.let { survey2 ->
                    val isEnded = survey2.expiredTime in 1 until currentTime
                    if (isEnded) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.survey_detail_end_title),
                            message = message
                        )
                    }
                }
            }
            Message.Category.HOMEWORK_MESSAGE -> {
                message.homeworkView?.let { homeworkView ->
                    val isEnded = homeworkView.endTime in 1 until currentTime
                    if (isEnded) {
                        banner = BannerItem(
                            title = MainApplication.getAppInstance().resources.getString(R.string.homework_detail_end_title),
                            message = message
                        )
                    }
                }
            }

            else -> {}
        }
        return banner
    }


    @JvmStatic
    fun buildSenderHeader(message: Message): HeaderItem {
        // An empty classroom name is used when the message has no classroom.
        val senderName: String = message.classroom?.name ?: ""

        // The sender's own messages show the localized "me" string. Others show the sender's
        // display name, or an empty string when there is no sender.
        val senderRole = if (message.isFromMine) {
            MainApplication.getAppInstance().getString(R.string.me)
        } else {
            message.sender?.displayName ?: ""
        }

        return HeaderItem(
            classroomName = senderName,
            sendName = senderRole,
            sendTime = message.createTime,
            message = message
        )
    }

    @JvmStatic
    fun buildText(text: String?, message: Message): AiSpeechItem? {
        // Null, empty and whitespace-only text all give null.
        return if (text.isNullOrBlank()) null else AiSpeechItem(content = text, message = message)
    }

    @JvmStatic
    fun buildTextContent(text: String?, message: Message): MessageText? {
        // Text items start collapsed, with isExpand set to false.
        return if (text.isNullOrBlank()) null else MessageText(content = text, isExpand = false, message = message)
    }

    @JvmStatic
    fun buildAudio(audio: Audio?, message: Message): MessageAudio? {
        // An audio counts as present only when it has a non-blank id. An audio object with a blank
        // id gives null.
        return if (audio != null && audio.id.isNotBlank()) {
            MessageAudio(audio = audio, message = message)
        } else null
    }

    @JvmStatic
    fun buildImages(images: List<Image>?, message: Message? = null): MessageImage? {
        // A null or empty list gives null. Otherwise the list is passed into one item with no size
        // limit.
        if (images.isNullOrEmpty()) return null
        return MessageImage(imageList = images, message = message)
    }

    // Splits the images into pages of pageNum images each
    @JvmStatic
    fun buildImageGrid(images: List<Image>?, message: Message?, pageNum: Int): MessageImagePage? {
        if (images.isNullOrEmpty()) return null

        return mutableListOf<MutableList<Image>>()
            .also { pageList ->
                var curPage = 0
                var imageGroup = mutableListOf<Image>()

                images.forEach { image ->
                    if (curPage == pageNum) {
                        pageList.add(imageGroup)
                        imageGroup = mutableListOf()
                        curPage = 0
                    }

                    imageGroup.add(image)
                    curPage++
                }

                // Adds the last page, which may be partial or full.
                if (imageGroup.isNotEmpty()) {
                    pageList.add(imageGroup)
                }
            }
            .let { gridValues ->
                MessageImagePage(
                    imageList = gridValues,
                    message = message
                )
            }
    }

    @JvmStatic
    fun buildVideo(video: Video?, message: Message? = null): MessageVideo? {
        // A video needs a non-null, non-blank playUrl to be shown.
        return if (video != null && !video.playUrl.isNullOrBlank()) {
            MessageVideo(video = video, message = message)
        } else null
    }

    @JvmStatic
    fun buildAttachments(attachments: List<MessageAttachment>?, message: Message?): MutableList<MessageAttachmentBean> {
        // Always returns a new list, with one bean per attachment in input order. It is empty for
        // null or empty input.
        return mutableListOf<MessageAttachmentBean>().apply {
            if (!attachments.isNullOrEmpty()) {
                attachments.forEach { attachment ->
                    add(MessageAttachmentBean(attachment = attachment, message = message))
                }
            }
        }
    }

    @JvmStatic
    fun buildLinks(extras: Extras?, message: Message? = null): MutableList<MessageLink> {
        return mutableListOf<MessageLink>().apply {
            // Null extras, or extras with no links, give an empty list.
            if (extras != null) {
                val links = extras.getLinks()
                if (!links.isNullOrEmpty()) {
                    links.forEach { link ->
                        add(MessageLink(
                            title = link.title,
                            linkUrl = link.url,
                            displayContent = link.displayContent,
                            imageUrl = link.imageUrl,
                            imageRes = -1,
                            message = message))
                    }
                }
            }
        }
    }

    @JvmStatic
    fun buildScoreLink(scoreNotice: ScoreNotice, message: Message): MessageLink {
        // The score URL is used both as the link target and as the displayed content.
        val url = scoreNotice.url
        val title = scoreNotice.title
        return MessageLink(
            title = title,
            linkUrl = url,
            displayContent = url,
            imageUrl = "",
            imageRes = R.drawable.img_32px_achievement,
            message = message
        )
    }

    @JvmStatic
    fun buildUserList(isPraise: Boolean,
                      praiseCount: Int,
                      userList: ArrayList<User>,
                      message: Message
    ): MessagePraise? {
        // Only a negative count gives null. A count of zero still builds a praise item, and the
        // user list is passed through as given.
        return if (praiseCount < 0) {
            null
        } else MessagePraise(
            isPraise = isPraise,
            praiseNumber = praiseCount,
            userList = userList,
            message = message
        )

    }

    @JvmStatic
    fun buildSender(message: Message): MessagePrivateChat? {
        // Returns null when the message has no sender.
        val sender = message.sender
        return if (sender != null) {
            MessagePrivateChat(
                sender = sender,
                message = message
            )
        } else null
    }

    /**
     * Returns the tag area for punch cards and activities when tags exist. For those and for
     * topics and homework, a message marked top with no tags gets an empty label list. Every other
     * category gives null.
     */
    @JvmStatic
    fun buildTags(message: Message): MessageLabelArea? {
        var tagItem: MessageLabelArea? = null
        val isTopMessage: Boolean = message.isTop

        when (message.category) {
            Message.Category.PUNCHCARD,
            Message.Category.BLANK_PUNCHCARD,
            Message.Category.SELECT_PUNCHCARD -> {
                message.punchcard?.let { punchcard ->
                    val tags = punchcard.tag
                    if (!tags.isNullOrEmpty()) {
                        // split keeps spaces and empty pieces, so "a,,b" becomes "a", "", "b".
                        tagItem = MessageLabelArea(labelList = tags.split(","), message = message)
                    } else if (isTopMessage) {
                        tagItem = MessageLabelArea(labelList = mutableListOf(), message = message)
                    }
                }
            }
            Message.Category.ACTIVITY -> {
                // The empty top-message area set here is replaced below whenever the activity has
                // tags.
                if (isTopMessage) {
                    tagItem = MessageLabelArea(labelList = mutableListOf(), message = message)
                }
                message.activity?.let { activity ->
                    val tags = activity.tag
                    if (!tags.isNullOrEmpty()) {
                        tagItem = MessageLabelArea(labelList = tags.split(","), message = message)
                    }
                }
            }
            Message.Category.TOPIC_MESSAGE -> {
                if (isTopMessage) {
                    tagItem = MessageLabelArea(labelList = mutableListOf(), message = message)
                }
            }
            Message.Category.HOMEWORK_MESSAGE -> {
                if (isTopMessage) {
                    tagItem = MessageLabelArea(labelList = mutableListOf(), message = message)
                }
            }

            else -> {}
        }
        return tagItem
    }



}
