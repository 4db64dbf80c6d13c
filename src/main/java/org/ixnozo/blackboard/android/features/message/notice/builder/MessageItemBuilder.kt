/*
 * Turns a single Message into the ordered, mixed-type row list that a message detail screen shows,
 * with one build method per message kind: score notice, notice, punch card, activity, topic,
 * survey, homework, homework detail and homework preview. Each build method returns an empty list
 * when the payload its kind needs is null. Otherwise it appends a header, body media, titled
 * attachment and link sections and a closing block, mostly through MessageItemFactory and
 * NoticeItemBuilder. Rows are either model objects or plain string markers such as "SPACE",
 * "END_SPACE" and the settings shell markers, so whatever consumes the list must handle both. The
 * build methods also store the items they create in instance fields, and the score row's praise
 * flag is read back from the previous build, so a result can depend on earlier calls on the same
 * instance.
 */
package org.ixnozo.blackboard.android.features.message.notice.builder

import com.common.module.BaseApplication
import com.ixravel.CommonUtils
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.User
import com.ixravel.logic.model.homework.ExtraMessage
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkExtraMessageWrapper
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkAdd
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkKeepAdd
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePraise
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageRemindArea
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSmallSpace
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSubTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchOption

/**
 * 消息Item构建器
 */
class MessageItemBuilder {

    companion object {
        /**
         * Kept in the companion object, so one list is shared by every builder instance. This
         * class only hands it to buildUserList when making the user list row, and adds nothing to
         * it itself.
         */
        private val users = ArrayList<User>()
    }

    // === 从application初始化的变量 ===
    private val attachmentLabel: String
    private val linkLabel: String
    private val punchDetailLabel: String
    private val requirementLabel: String
    private val spokenLabel: String

    // === 引用类型变量 ===
    private var messageContentItem: MessageText? = null
    /**
     * Each of these fields, like messageContentItem above, holds what the most recent build call
     * assigned to it, null included. A build method that never assigns a field, such as
     * buildSurveyItems for audioItem, leaves the value from an earlier call in place.
     */
    private var audioItem: MessageAudio? = null
    private var imagesItem: MessageImage? = null
    /**
     * Only the punch card, activity and topic builders assign this, and only when the image count
     * is over their limit. When the count is within the limit they set imagesItem instead and
     * leave this field as it was.
     */
    private var gridImagesItem: MessageImagePage? = null
    private var videoItem: MessageVideo? = null
    /**
     * Readable from outside but only set here. Its isPraise value is fed back into buildUserList
     * on the next score or notice build, so praise state carries over between calls on the same
     * instance, and a build that returns null resets it to false for the call after.
     */
    var scoreItem: MessagePraise? = null
        private set
    /**
     * Assigned only when the message passes isClassroomAdmin; for any other message the field
     * keeps its earlier value.
     */
    private var observerItem: MessageRemindArea? = null
    private var attachmentItems: List<MessageAttachmentBean>? = null

    init {
        // All five labels are resolved once per instance from the application object returned by
        // MainApplication.installExceptionHandler(). A builder that is already constructed keeps
        // the strings it read then.
        val context: BaseApplication = MainApplication.installExceptionHandler()
        attachmentLabel = context.resources.getString(R.string.message_detail_attachment)
        linkLabel = context.resources.getString(R.string.link)
        punchDetailLabel = context.resources.getString(R.string.message_detail_punch_card_detail)
        requirementLabel = context.resources.getString(R.string.homework_requirement)
        spokenLabel = context.resources.getString(R.string.spoken_content)
    }

    // === 成绩通知构建 ===
    fun buildScoreNoticeItems(message: Message): List<Any> {
        // Builds the score notice layout: sender header, an admin-only remind area, an optional
        // score link, the user list row and, for normal member messages, a spacer plus the private
        // chat row. There is no ended banner or END_SPACE marker here.
        val items = mutableListOf<Any>()
        val scoreNotice = message.scoreNotice ?: return items

        items.add(MessageItemFactory.buildSenderHeader(message))

        if (MessagePermissions.isClassroomAdmin(message)) {
            // The remind area starts open when isFromOtherSender is true or message.isObserver is
            // set, and closed only when both are false.
            val observerOpen = MessagePermissions.isFromOtherSender(message) || message.isObserver
            val remindArea = MessageRemindArea(observerOpen, message)
            observerItem = remindArea
            items.add(remindArea)
        }

        val scoreLink = MessageItemFactory.buildScoreLink(scoreNotice, message)
        scoreLink?.let { items.add(it) }

        // The user list is always built and stored in scoreItem, but it is added to the rows only
        // when the message is not a classroom admin one or isTop is true. For example, an admin
        // message with isTop false keeps the item in the field without showing it.
        scoreItem = MessageItemFactory.buildUserList(scoreItem?.isPraise ?: false, 0, users, message)?.also {
            if (!(MessagePermissions.isClassroomAdmin(message) && !message.isTop)) {
                items.add(it)
            }
        }

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                // The SPACE marker goes in only together with the sender row, so no trailing
                // spacer appears when buildSender returns null.
                items.add("SPACE")
                items.add(privateChat)
            }
        }

        return items
    }

    // === 普通消息构建 ===
    fun buildNoticeItems(message: Message): List<Any> {
        // Same shape as the score notice, but with the message text and notice media in place of
        // the score link, followed by titled attachment and link sections.
        val items = mutableListOf<Any>()
        val notice = message.notice ?: return items

        items.add(MessageItemFactory.buildSenderHeader(message))

        if (MessagePermissions.isClassroomAdmin(message)) {
            val observerOpen = MessagePermissions.isFromOtherSender(message) || message.isObserver
            val remindArea = MessageRemindArea(observerOpen, message)
            observerItem = remindArea
            items.add(remindArea)
        }

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        audioItem = MessageItemFactory.buildAudio(notice.audio, message)
        audioItem?.let { items.add(it) }

        imagesItem = MessageItemFactory.buildImages(notice.images, message)
        imagesItem?.let { items.add(it) }

        videoItem = MessageItemFactory.buildVideo(notice.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(notice.attachments, message)
        // buildAttachments must return a non-null list, or the !! here throws. The heading is
        // added only when at least one attachment exists, so an empty section never shows a title.
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        // Link rows come from the message's extras rather than from the notice payload, and get
        // their own heading in the same way as attachments.
        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        // Unlike the score notice, the user list here is shown whenever buildUserList returns one,
        // admin messages included.
        scoreItem = MessageItemFactory.buildUserList(scoreItem?.isPraise ?: false, 0, users, message)
        scoreItem?.let { items.add(it) }

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        }

        return items
    }

    // === 打卡构建 ===
    fun buildPunchCardItems(message: Message): List<Any> {
        // Punch card layout: an optional ended banner above the header, the body media, tags, a
        // spacer, the quick punch block if any, the rows from NoticeItemBuilder, and finally
        // either the private chat row or an END_SPACE marker.
        val items = mutableListOf<Any>()
        val punchcard = message.punchcard ?: return items

        MessageItemFactory.buildEndedBanner(message)?.let { items.add(it) }
        items.add(MessageItemFactory.buildSenderHeader(message))

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        audioItem = MessageItemFactory.buildAudio(punchcard.audio, message)
        audioItem?.let { items.add(it) }

        // Up to 8 images become a plain image item; 9 or more go to buildImageGrid with 8 passed
        // in, so 12 images take the grid path. A null or empty list builds neither, and both image
        // fields keep their earlier values.
        if (!punchcard.images.isNullOrEmpty()) {
            if (punchcard.images.size <= 8) {
                imagesItem = MessageItemFactory.buildImages(punchcard.images, message)
                imagesItem?.let { items.add(it) }
            } else {
                gridImagesItem = MessageItemFactory.buildImageGrid(punchcard.images, message, 8)
                gridImagesItem?.let { items.add(it) }
            }
        }

        videoItem = MessageItemFactory.buildVideo(punchcard.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(punchcard.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        // This spacer is always added, so the rows below stay apart from the content even when no
        // quick punch block follows.
        items.add("SPACE")

        // For a fast punch the stem row is added first. In SELECT mode with a non-empty option
        // list, each option follows as a PunchOption labelled by CommonUtils.toColumnLabel with
        // its zero-based index, so three options get labels for indexes 0, 1 and 2 in list order.
        if (punchcard.isFastPunch) {
            items.add(punchcard.punchStem)
            if (punchcard.punchType == PunchCard.PunchMode.SELECT
                && punchcard.punchStem.options != null
                && !punchcard.punchStem.options.isEmpty()
            ) {
                for (i in 0 until punchcard.punchStem.options.size) {
                    items.add(
                        PunchOption(
                            CommonUtils.toColumnLabel(i),
                            punchcard.punchStem.options[i]
                        )
                    )
                }
            }
            items.add("SPACE")
        }

        // Rows from NoticeItemBuilder are appended after the content block, so anything they add
        // sits below the body and above the closing sender row or END_SPACE.
        items.addAll(NoticeItemBuilder.buildPunchCardItems(message))

        // Normal member messages end with a spacer and the private chat row when buildSender
        // returns one, and with nothing more when it returns null. Every other message ends with
        // the END_SPACE marker instead.
        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        } else {
            items.add("END_SPACE")
        }

        return items
    }

    // === 活动构建 ===
    fun buildActivityItems(message: Message): List<Any> {
        // Activity layout follows the punch card one without the quick punch block, and uses a
        // higher image limit.
        val items = mutableListOf<Any>()
        val activity = message.activity ?: return items

        MessageItemFactory.buildEndedBanner(message)?.let { items.add(it) }
        items.add(MessageItemFactory.buildSenderHeader(message))

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        audioItem = MessageItemFactory.buildAudio(activity.audio, message)
        audioItem?.let { items.add(it) }

        if (!activity.images.isNullOrEmpty()) {
            // Here the limit is 9: 9 images still use buildImages, and 10 or more go to
            // buildImageGrid with 9 passed in.
            if (activity.images.size <= 9) {
                imagesItem = MessageItemFactory.buildImages(activity.images, message)
                imagesItem?.let { items.add(it) }
            } else {
                gridImagesItem = MessageItemFactory.buildImageGrid(activity.images, message, 9)
                gridImagesItem?.let { items.add(it) }
            }
        }

        videoItem = MessageItemFactory.buildVideo(activity.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(activity.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        items.add("SPACE")

        items.addAll(NoticeItemBuilder.buildActivityItems(message))

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        } else {
            items.add("END_SPACE")
        }

        return items
    }

    // === 话题构建 ===
    fun buildTopicItems(message: Message): List<Any> {
        val items = mutableListOf<Any>()
        // Topic layout matches the activity one, reading the topic payload and taking its lower
        // rows from NoticeItemBuilder.buildTopicItems.
        val topic = message.topic ?: return items

        MessageItemFactory.buildEndedBanner(message)?.let { items.add(it) }
        items.add(MessageItemFactory.buildSenderHeader(message))

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        audioItem = MessageItemFactory.buildAudio(topic.audio, message)
        audioItem?.let { items.add(it) }

        if (!topic.images.isNullOrEmpty()) {
            if (topic.images.size <= 9) {
                imagesItem = MessageItemFactory.buildImages(topic.images, message)
                imagesItem?.let { items.add(it) }
            } else {
                gridImagesItem = MessageItemFactory.buildImageGrid(topic.images, message, 9)
                gridImagesItem?.let { items.add(it) }
            }
        }

        videoItem = MessageItemFactory.buildVideo(topic.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(topic.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        items.add("SPACE")

        items.addAll(NoticeItemBuilder.buildTopicItems(message))

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        } else {
            items.add("END_SPACE")
        }

        return items
    }

    // === 调查构建 ===
    fun buildSurveyItems(message: Message): List<Any> {
        // Survey layout has no media, attachment, link or tag rows: only the banner, header,
        // message text, a spacer, the survey rows from NoticeItemBuilder and the closing block.
        // surveyV2 is only checked for null and is not read otherwise.
        val items = mutableListOf<Any>()
        if (message.surveyV2 == null) {
            return items
        }

        MessageItemFactory.buildEndedBanner(message)?.let { items.add(it) }
        items.add(MessageItemFactory.buildSenderHeader(message))

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        items.add("SPACE")

        items.addAll(NoticeItemBuilder.buildSurveyItems(message))

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        } else {
            items.add("END_SPACE")
        }

        return items
    }

    // === 作业构建 ===
    fun buildHomeworkItems(message: Message): List<Any> {
        // Homework card layout. Unlike punch cards and activities, any non-empty image list goes
        // straight to buildImages with no grid fallback, so gridImagesItem is left untouched.
        val items = mutableListOf<Any>()
        val homeworkView = message.homeworkView ?: return items

        MessageItemFactory.buildEndedBanner(message)?.let { items.add(it) }
        items.add(MessageItemFactory.buildSenderHeader(message))

        messageContentItem = MessageItemFactory.buildTextContent(message.messageContent, message)
        messageContentItem?.let { items.add(it) }

        audioItem = MessageItemFactory.buildAudio(homeworkView.audio, message)
        audioItem?.let { items.add(it) }

        if (!homeworkView.images.isNullOrEmpty()) {
            imagesItem = MessageItemFactory.buildImages(homeworkView.images, message)
            imagesItem?.let { items.add(it) }
        }

        videoItem = MessageItemFactory.buildVideo(homeworkView.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(homeworkView.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        items.add("SPACE")

        items.addAll(NoticeItemBuilder.buildHomeworkItems(message))

        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                items.add("SPACE")
                items.add(privateChat)
            }
        } else {
            items.add("END_SPACE")
        }

        return items
    }

    // === 作业详情构建 ===
    fun buildHomeworkDetailItems(
        message: Message,
        extraList: List<ExtraMessage>
    ): List<Any> {
        // Full homework detail: title, content with extra headings for AI speech homework, media,
        // an extra-notes section whose header depends on who is viewing, the settings block
        // between shell markers, and the sender row for normal member messages. It has no ended
        // banner and no END_SPACE marker.
        val items = mutableListOf<Any>()
        val homeworkView = message.homeworkView ?: return items

        // 标题区
        items.add(MessageHomeworkTitle(message))

        // 作业内容
        if (homeworkView.homeworkType == Homework.Type.AISPEECH) {
            // For AISPEECH homework the requirement heading is added only when text content
            // exists, so a homework without text shows neither; other types add the text alone.
            val textContent = MessageItemFactory.buildTextContent(message.messageContent, message)
            if (textContent != null) {
                MessageItemFactory.buildText(requirementLabel, message)?.let { items.add(it) }
                items.add(textContent)
            }
        } else {
            val textContent = MessageItemFactory.buildTextContent(message.messageContent, message)
            textContent?.let { items.add(it) }
        }

        audioItem = MessageItemFactory.buildAudio(homeworkView.audio, message)
        audioItem?.let { items.add(it) }

        if (!homeworkView.images.isNullOrEmpty()) {
            imagesItem = MessageItemFactory.buildImages(homeworkView.images, message)
            imagesItem?.let { items.add(it) }
        }

        videoItem = MessageItemFactory.buildVideo(homeworkView.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(homeworkView.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        // AI作业口语内容
        if (homeworkView.homeworkType == Homework.Type.AISPEECH) {
            // Spoken content comes from homeworkView.textContent, not messageContent, and is shown
            // under its own heading only for AISPEECH homework that has it.
            val spokenContent = MessageItemFactory.buildTextContent(homeworkView.textContent, message)
            if (spokenContent != null) {
                MessageItemFactory.buildText(spokenLabel, message)?.let { items.add(it) }
                items.add(spokenContent)
            }
        }

        // This spacer separates the homework body from the notes section in every case, even when
        // no notes header follows.
        items.add(MessageSmallSpace())

        // 补充笔记标题
        val isMine = MessagePermissions.isMineOrClassroomAdmin(message)
        // Header choice: owner or admin with notes gets MessageHomeworkKeepAdd with false as its
        // last argument, owner or admin without notes gets MessageHomeworkAdd, anyone else with
        // notes gets KeepAdd with true, and anyone else without notes gets no header. The count
        // passed is extraList.size.
        val hasExtraMessages = extraList.isNotEmpty()
        if (isMine) {
            if (hasExtraMessages) {
                items.add(MessageHomeworkKeepAdd(extraList.size, message, false))
            } else {
                items.add(MessageHomeworkAdd(message))
            }
        } else if (hasExtraMessages) {
            items.add(MessageHomeworkKeepAdd(extraList.size, message, true))
        }

        // 补充笔记内容
        if (hasExtraMessages) {
            // Spacers go only between notes, so 3 notes get 2 spacers and none trails the last.
            // Every note here is built in non-preview mode.
            for (i in extraList.indices) {
                addExtraMessageItems(items, extraList[i], false)
                if (i != extraList.size - 1) {
                    items.add(MessageSmallSpace())
                }
            }
        } else if (isMine) {
            // When the viewer may add notes but none exist, a spacer built with
            // R.color.home_card_bg_color takes the place of the notes.
            items.add(MessageSmallSpace(R.color.home_card_bg_color))
        }

        // 作业设置
        val homeworkSettingItem = NoticeItemBuilder.buildHomeworkItems(message)
        // The shell markers are added even when NoticeItemBuilder returns no rows, so the top and
        // bottom of the settings block are always in the list.
        items.add("HOMEWORK_SETTING_TOP_SHELL")
        items.addAll(homeworkSettingItem)
        items.add("HOMEWORK_SETTING_DOWN_SHELL")

        // 底部发送人
        if (MessagePermissions.isNormalMemberMessage(message)) {
            val privateChat = MessageItemFactory.buildSender(message)
            if (privateChat != null) {
                // A divider without left inset is used here rather than "SPACE", so the sender row sits
                // flush under the settings block.
                items.add(MessageSmallSpace(leftMargin = 0))
                items.add(privateChat)
            }
        }

        return items
    }

    // === 作业预览构建 ===
    fun buildHomeworkPreviewItems(
        message: Message,
        extraList: List<ExtraMessage>
    ): List<Any> {
        // Read-only preview of the homework. The title is built with true as its second argument
        // and the body matches the detail view. The notes section appears only when notes exist,
        // always with the true header flag and preview note rows, and there is no settings block,
        // sender row or closing marker.
        val items = mutableListOf<Any>()
        val homeworkView = message.homeworkView ?: return items

        items.add(MessageHomeworkTitle(message, true))

        if (homeworkView.homeworkType == Homework.Type.AISPEECH) {
            val textContent = MessageItemFactory.buildTextContent(message.messageContent, message)
            if (textContent != null) {
                MessageItemFactory.buildText(requirementLabel, message)?.let { items.add(it) }
                items.add(textContent)
            }
        } else {
            val textContent = MessageItemFactory.buildTextContent(message.messageContent, message)
            textContent?.let { items.add(it) }
        }

        audioItem = MessageItemFactory.buildAudio(homeworkView.audio, message)
        audioItem?.let { items.add(it) }

        if (!homeworkView.images.isNullOrEmpty()) {
            imagesItem = MessageItemFactory.buildImages(homeworkView.images, message)
            imagesItem?.let { items.add(it) }
        }

        videoItem = MessageItemFactory.buildVideo(homeworkView.video, message)
        videoItem?.let { items.add(it) }

        attachmentItems = MessageItemFactory.buildAttachments(homeworkView.attachments, message)
        if (attachmentItems!!.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel, message))
            items.addAll(attachmentItems!!)
        }

        val linkItems = MessageItemFactory.buildLinks(MessageItemFactory.extractExtras(message), message)
        if (linkItems.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel, message))
            items.addAll(linkItems)
        }

        MessageItemFactory.buildTags(message)?.let { items.add(it) }

        if (homeworkView.homeworkType == Homework.Type.AISPEECH) {
            val spokenContent = MessageItemFactory.buildTextContent(homeworkView.textContent, message)
            if (spokenContent != null) {
                MessageItemFactory.buildText(spokenLabel, message)?.let { items.add(it) }
                items.add(spokenContent)
            }
        }

        // 补充笔记
        if (extraList.isNotEmpty()) {
            // Unlike the detail view, the spacer before the notes header is added only when notes
            // exist, so a preview without notes ends with the body content.
            items.add(MessageSmallSpace())
            items.add(MessageHomeworkKeepAdd(extraList.size, message, true))
            for (i in extraList.indices) {
                addExtraMessageItems(items, extraList[i], true)
                if (i != extraList.size - 1) {
                    items.add(MessageSmallSpace())
                }
            }
        }

        return items
    }

    // === 添加补充笔记的各种Item ===
    private fun addExtraMessageItems(
        items: MutableList<Any>,
        extraMessage: ExtraMessage,
        isPreview: Boolean
    ) {
        // Each note's rows sit between a FIRST and a LAST HomeworkExtraMessageWrapper, which mark
        // where that note starts and ends in the flat list. Sender, text, audio and attachments
        // come from NoticeItemFactory; images, video and links come from MessageItemFactory
        // overloads that take no message, and the headings are built without a message too.
        items.add(HomeworkExtraMessageWrapper("FIRST", extraMessage))

        val senderItem = NoticeItemFactory.toSenderItem(extraMessage)
        senderItem?.let {
            // In preview mode the sender row is read-only, so it offers no revoke.
            it.onlyReadable = isPreview
            items.add(it)
        }

        val textItem = NoticeItemFactory.toTextItem(extraMessage.content, extraMessage)
        textItem?.let { items.add(it) }

        // These locals shadow the audioItem and videoItem fields, so building a note's rows leaves
        // the fields holding the main homework's items.
        val audioItem = NoticeItemFactory.toAudioItem(extraMessage.audio, extraMessage)
        audioItem?.let { items.add(it) }

        // Images are skipped when null or empty, and unlike the main body there is no grid
        // fallback for notes.
        if (!extraMessage.images.isNullOrEmpty()) {
            val imageItem = MessageItemFactory.buildImages(extraMessage.images)
            imageItem?.let { items.add(it) }
        }

        val videoItem = MessageItemFactory.buildVideo(extraMessage.video)
        videoItem?.let { items.add(it) }

        val extraAttachments = NoticeItemFactory.toAttachmentItems(extraMessage.attachments, extraMessage)
        if (extraAttachments.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_ATTACHMENT", attachmentLabel))
            items.addAll(extraAttachments)
        }

        // Note links come from the note's own extras, not from the parent message.
        val extraLinks = MessageItemFactory.buildLinks(extraMessage.extras)
        if (extraLinks.isNotEmpty()) {
            items.add(MessageSubTitle("TYPE_LINK", linkLabel))
            items.addAll(extraLinks)
        }

        items.add(HomeworkExtraMessageWrapper("LAST", extraMessage))
    }
}
