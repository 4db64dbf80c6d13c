/*
 * Shows one message's detail page as a flat RecyclerView list of mixed item objects.
 * updateMessages picks a MessageItemBuilder method from the message category and replaces the
 * whole list with the result. getItemViewType maps each item's runtime class, and for sub-titles
 * and strings its value, to a view-type code. onCreateViewHolder inflates a layout for that code
 * and gives the holder the matching callback stored in this adapter. onBindViewHolder casts the
 * item and holder back and binds them. Callbacks and the FragmentManager are read only when a
 * holder is created, so they must be set before the list is first shown.
 */
package org.ixnozo.blackboard.android.features.message.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.notice.NoticePraise
import com.ixravel.logic.model.punch.PunchSubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessageDetailSettingContentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.TitleHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.LineSpaceHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.TitleTextHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ClickableContentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeContentViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.EndTimeViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeMessageViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.VideoViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeAttachmentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeAudioHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ImageGridHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ImagePagerHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.LabelListHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.LinkHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.PraiseHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.PrivateChatHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.PunchcardOptionHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessagePunchSubjectHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessageRemindAreaHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLabelArea
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePraise
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageRemindArea
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSmallSpace
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSubTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTextTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTimeEnd
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.notice.builder.MessageItemBuilder
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemClickCallback
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchOption
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

/**
 * Open so subclasses can override updateMessages. The other public members are plain setters and
 * getters around the stored callbacks, the builder and the item list.
 */
open class MessageDetailAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * Passed only to ImagePagerHolder when one is created. If it is still null then, that holder
     * gets null.
     */
    private var fragmentManager: FragmentManager? = null

    //第2部分布局
    private var audioListener: ItemActionCallback<MessageAudio>? = null
    /**
     * Also returned by getImageListener, so code outside the adapter can reuse the same factory.
     * Handed only to ImageGridHolder at creation.
     */
    private var imageListener: ImageViewFactory<Image>? = null
    private var videoCallback: ItemClickListener<MessageVideo>? = null
    private var attachmentCallback: ItemClickListener<MessageAttachmentBean>? = null
    private var linkCallback: ItemClickListener<MessageLink>? = null
    private var praiseListener: ItemClickCallback<MessagePraise>? = null
    /**
     * Each callback here goes to one holder type in onCreateViewHolder. A holder made before a
     * setter runs keeps whatever value was stored when it was made.
     */
    private var remindCallback: ItemClickListener<MessageRemindArea>? = null
    private var privateChatCallback: ItemClickListener<MessagePrivateChat>? = null

    //第3部分布局
    private var settingListener: ItemViewBinder<MessageSettingContent>? = null

    /**
     * One builder serves the adapter for its whole life. updatePraise reads its scoreItem, so it
     * depends on state left by the most recent build call in updateMessages.
     */
    private val bodyBuilder = MessageItemBuilder()
    /**
     * Display order of the page. Holds model objects of many classes plus the plain strings
     * "SPACE" and "END_SPACE". getItemViewType decides each row's layout from the class or value
     * of its entry.
     */
    private val items = arrayListOf<Any>()

    /**
     * Returns the same builder instance that updateMessages and updatePraise use, not a copy.
     */
    fun getBodyBuilder(): MessageItemBuilder {
        return bodyBuilder
    }

    /**
     * Returns the live list itself. Edits made through it are not followed by any notify call
     * here, so the caller must notify the adapter or the shown rows and the data will disagree.
     */
    fun getItems(): ArrayList<Any> {
        return items
    }

    fun setFragmentManager(fragmentManager: FragmentManager?) {
        this.fragmentManager = fragmentManager
    }

    /**
     * View-type codes run from 1001 to 1023. The value 1000, returned for unrecognised data, is
     * not one of them, so it falls to the else branch of onCreateViewHolder. The private codes are
     * produced and consumed only inside this class.
     */
    companion object{
        //第二部分的布局
        const val TYPE_MESSAGE_TITLE = 1001     //头部布局 -> 标题

        const val TYPE_CLICKABLE_TEXT = 1002    //接收人、内容区的的布局
        const val TYPE_TEXT_TITLE = 1003        //带标题的文本
        const val TYPE_AUDIO = 1004             //语音
        const val TYPE_IMAGE = 1005             //图片
        const val TYPE_VIDEO = 1006             //视频

        const val TYPE_SUB_TITLE = 1007         //小标题
        const val TYPE_ATTACHMENT = 1008        //附件
        /**
         * Uses the same layout and holder as TYPE_SUB_TITLE. As a separate code it keeps its own
         * recycling pool, so link and attachment sub-titles never share recycled views.
         */
        private const val TYPE_LINK_SUB_TITLE = 1009    //链接的小标题
        const val TYPE_LINK = 1010               //链接
        const val TYPE_PRAISE  = 1011            //点赞
        const val TYPE_REMIND_AREA = 1012        //短信提醒等信息展示
        const val TYPE_PRIVATE_CHAT = 1013      //邀请私聊

        //    第3部分的布局
        const val TYPE_SETTING_TITLE = 1014     //标签
        const val TYPE_SETTING_CONTENT = 1015    //标签内容

        //一个分隔间隔
        const val TYPE_SPACE = 1016              //空白占位，距离导元素
        /**
         * Both space codes bind nothing. They differ only in their layout, and TYPE_SPACE also
         * gets a background colour when it is created.
         */
        const val TYPE_END_SPACE = 1017          //空白占位，作为底部元素

        //图片展示
        private const val TYPE_IMAGE_PAGE = 1018        //图片展示

        private const val TYPE_LABEL_AREA = 1019     //标签展示区 -中签 、已短信提醒
        private const val TYPE_END_TIME = 1020     //截止时间

        //打卡样式
        private const val TYPE_PUNCH_SUBJECT = 1021
        private const val TYPE_PUNCH_OPTION = 1022

        /**
         * Unlike the two string-based spaces, this one is backed by a MessageSmallSpace object and
         * is bound through LineSpaceHolder.bind.
         */
        const val TYPE_SMALL_SPACE = 1023
    }

    /**
     * Like every setter below, this takes effect only for holders created after the call. Holders
     * already built keep the old listener.
     */
    fun setAudioListener(audioListener: ItemActionCallback<MessageAudio>?) {
        this.audioListener = audioListener
    }

    fun setImageListener(imageListener: ImageViewFactory<Image>?) {
        this.imageListener = imageListener
    }

    fun getImageListener(): ImageViewFactory<Image>? {
        return imageListener
    }

    fun setVideoCallback(videoCallback: ItemClickListener<MessageVideo>?) {
        this.videoCallback = videoCallback
    }

    fun setAttachmentCallback(attachmentCallback: ItemClickListener<MessageAttachmentBean>?) {
        this.attachmentCallback = attachmentCallback
    }

    fun setLinkCallback(linkCallback: ItemClickListener<MessageLink>?) {
        this.linkCallback = linkCallback
    }

    fun setPraiseListener(praiseListener: ItemClickCallback<MessagePraise>?) {
        this.praiseListener = praiseListener
    }

    fun setRemindCallback(remindCallback: ItemClickListener<MessageRemindArea>?) {
        this.remindCallback = remindCallback
    }

    fun setPrivateChatCallback(privateChatCallback: ItemClickListener<MessagePrivateChat>?) {
        this.privateChatCallback = privateChatCallback
    }

    /**
     * Given to MessageDetailSettingContentHolder at creation and also returned by
     * getSettingListener.
     */
    fun setSettingListener(settingListener: ItemViewBinder<MessageSettingContent>?) {
        this.settingListener = settingListener
    }

    fun getSettingListener(): ItemViewBinder<MessageSettingContent>? {
        return settingListener
    }

    /**
     * Chooses a builder method from message.category. Several categories share one method: both
     * notice categories use buildNoticeItems, and the three punch-card categories use
     * buildPunchCardItems. Any other category yields an empty list.
     */
    open fun updateMessages(message: Message) {
        val arrayList = when(message.category){
            // 详情页，通知、回执
            Message.Category.REGISTRATION_NOTICE, Message.Category.NOTICE_MESSAGE -> bodyBuilder.buildNoticeItems(message)

            //成绩通知
            Message.Category.SCORE_NOTICE -> bodyBuilder.buildScoreNoticeItems(message)

            // 打卡
            Message.Category.PUNCHCARD, Message.Category.BLANK_PUNCHCARD, Message.Category.SELECT_PUNCHCARD-> bodyBuilder.buildPunchCardItems(message)

            //活动
            Message.Category.ACTIVITY -> bodyBuilder.buildActivityItems(message)

            //话题
            Message.Category.TOPIC_MESSAGE -> bodyBuilder.buildTopicItems(message)

            //问卷
            Message.Category.SURVEY -> bodyBuilder.buildSurveyItems(message)

            //作业
            Message.Category.HOMEWORK_MESSAGE -> bodyBuilder.buildHomeworkItems(message)

            else -> arrayListOf<Any>()
        }

        // An empty result leaves the current items and screen untouched instead of blanking them.
        // So an unsupported category, or a builder that returns nothing, keeps showing the
        // previous content.
        if(arrayList.isNotEmpty()){
            items.clear()
            items.addAll(arrayList)
            // Rebinds every row. There is no per-item diff, so each update costs a full refresh.
            notifyDataSetChanged()
        }
    }

    /**
     * Copies the praise state, the count and the user list into the builder's scoreItem in place.
     * If no build call has set scoreItem, the apply block is skipped.
     */
    fun updatePraise(noticePraise: NoticePraise) {
        val scoreItem = bodyBuilder.scoreItem
        scoreItem?.apply {
            isPraise = noticePraise.isPraise
            praiseNumber = noticePraise.praiseNumber
            userList = noticePraise.praiseUsers
        }

        // Runs even when scoreItem was null, so a full rebind happens either way.
        notifyDataSetChanged()
    }

    /**
     * Branches are checked in order and the first match wins. Any entry matching none of them,
     * including a string other than the two markers, gets 1000.
     */
    override fun getItemViewType(position: Int): Int {
        val data = items[position]
        return when{
            data is MessageTitle -> {
                //头部布局数据
                TYPE_MESSAGE_TITLE
            }
            data is MessageText -> {
                TYPE_CLICKABLE_TEXT
            }
            data is MessageTextTitle -> {
                TYPE_TEXT_TITLE
            }
            data is MessageAudio -> {
                TYPE_AUDIO
            }
            data is MessageImage -> {
                //图片
                TYPE_IMAGE
            }
            data is MessageVideo -> {
                //视频
                TYPE_VIDEO
            }
            data is MessageSubTitle -> {
                // A sub-title's code depends on its type string. "TYPE_ATTACHMENT" gives 1007,
                // "TYPE_LINK" gives 1009, and any other value gives 1000. With 1000 the row
                // becomes an empty holder and its text is never bound.
                when (data.type) {
                    "TYPE_ATTACHMENT" -> {
                        //小标题
                        TYPE_SUB_TITLE
                    }
                    "TYPE_LINK" -> {
                        TYPE_LINK_SUB_TITLE
                    }
                    else -> {
                        // The same fallback code as the final else below. Both lead to the
                        // item_empty layout.
                        1000
                    }
                }

            }
            data is MessageAttachmentBean -> {
                //附件
                TYPE_ATTACHMENT
            }
            data is MessageLink -> {
                //链接
                TYPE_LINK
            }
            data is MessagePraise -> {
                //点赞
                TYPE_PRAISE
            }
            data is MessageRemindArea -> {
                TYPE_REMIND_AREA
            }
            data is MessagePrivateChat -> {
                //邀请私聊
                TYPE_PRIVATE_CHAT
            }
            data is MessageSettingTitle -> {
                //标签栏
                TYPE_SETTING_TITLE
            }
            data is MessageSettingContent -> {
                //标签内容
                TYPE_SETTING_CONTENT
            }
            // Bare string markers placed in the list by the builder. Only exact matches count:
            // "space" or " SPACE" would fall through to 1000.
            data is String && data == "SPACE" -> {
                TYPE_SPACE
            }
            data is String && data == "END_SPACE" -> {
                TYPE_END_SPACE
            }
            data is MessageImagePage -> {
                TYPE_IMAGE_PAGE
            }
            data is MessageLabelArea->{
                TYPE_LABEL_AREA
            }
            data is MessageTimeEnd->{
                TYPE_END_TIME
            }
            // These two types come from the punch-card models rather than the message item
            // classes, so punch-card lists mix both kinds of objects.
            data is PunchSubject -> TYPE_PUNCH_SUBJECT
            data is PunchOption -> TYPE_PUNCH_OPTION
            data is MessageSmallSpace -> TYPE_SMALL_SPACE
            else -> {
                1000
            }
        }
    }

    /**
     * Each branch inflates with attachToRoot false, because RecyclerView attaches the view itself.
     * Callbacks and the FragmentManager are captured here, once per holder, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_MESSAGE_TITLE -> {
                //头部布局
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_title, parent, false)
                NoticeMessageViewHolder(view)
            }
            TYPE_CLICKABLE_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_text, parent, false)
                ClickableContentHolder(view)
            }
            // The run wrapper only evaluates its block, so this branch behaves like the others.
            TYPE_TEXT_TITLE -> run {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_text_title, parent, false)
                NoticeContentViewHolder(view)
            }
            TYPE_AUDIO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_audio, parent, false)
                NoticeAudioHolder(view, audioListener)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_image, parent, false)
                ImageGridHolder(view, imageListener)
            }
            TYPE_VIDEO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_video, parent, false)
                VideoViewHolder(view, videoCallback)
            }
            // Both sub-title codes build the same holder. onBindViewHolder also handles them
            // together with TitleTextHolder.bind.
            TYPE_SUB_TITLE ,
            TYPE_LINK_SUB_TITLE-> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_sub_title, parent, false)
                TitleTextHolder(view)
            }
            TYPE_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_attachment, parent, false)
                NoticeAttachmentHolder(view, attachmentCallback)
            }
            TYPE_LINK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_link, parent, false)
                LinkHolder(view, linkCallback)
            }
            TYPE_PRAISE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_praise, parent, false)
                PraiseHolder(view, praiseListener)
            }
            TYPE_REMIND_AREA -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_remind_area, parent, false)
                MessageRemindAreaHolder(view, remindCallback)
            }
            TYPE_PRIVATE_CHAT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_private_chat, parent, false)
                PrivateChatHolder(view, privateChatCallback)
            }
            TYPE_SETTING_TITLE -> {
                //标签
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_setting_title, parent, false)
                TitleHolder(view)
            }
            TYPE_SETTING_CONTENT -> {
                //标签内容
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_setting_content, parent, false)
                MessageDetailSettingContentHolder(view, settingListener)
            }
            TYPE_SPACE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_space, parent, false)
                // The background colour is read from the skin provider once, at creation. Recycled
                // space holders keep the colour from the moment they were made, even if the skin
                // changes later.
                view.setBackgroundColor(SkinResources.getProvider().getColor2(R.color.home_card_bg_color))
                EmptyViewHolder(view)
            }
            TYPE_END_SPACE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_end_space, parent, false)
                EmptyViewHolder(view)
            }
            TYPE_IMAGE_PAGE->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_image_page, parent, false)
                // fragmentManager may still be null here if setFragmentManager was not called
                // first.
                ImagePagerHolder(view,fragmentManager)
            }
            TYPE_LABEL_AREA->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_label_area, parent, false)
                LabelListHolder(view)
            }
            TYPE_END_TIME->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_time_end,parent,false)
                EndTimeViewHolder(view)
            }
            TYPE_PUNCH_SUBJECT->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_punch_subject,parent,false)
                MessagePunchSubjectHolder(view)
            }
            TYPE_PUNCH_OPTION->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_punch_option,parent,false)
                PunchcardOptionHolder(view)
            }
            TYPE_SMALL_SPACE->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_small_space,parent,false)
                LineSpaceHolder(view)
            }
            else -> {
                //不支持的数据
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                // Reached by code 1000 and any other unlisted code. onBindViewHolder has no branch
                // for these, so the empty layout stays as inflated.
                EmptyViewHolder(view)
            }
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type is computed again from items[position], and both the item and the holder are
     * cast without checks. If items was changed through getItems without a notify, the cast can
     * meet a mismatched holder and throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)){
            TYPE_MESSAGE_TITLE -> {
                //头部布局显示
                val item = items[position] as MessageTitle
                (holder as NoticeMessageViewHolder).bind(item)
            }
            TYPE_CLICKABLE_TEXT -> {
                val bean = items[position] as MessageText
                (holder as ClickableContentHolder).bind(bean)
            }
            TYPE_TEXT_TITLE -> run {
                val item = items[position] as MessageTextTitle
                (holder as NoticeContentViewHolder).bindContent(item)
            }
            TYPE_AUDIO -> {
                val item = items[position] as MessageAudio
                (holder as  NoticeAudioHolder).bind(item)
            }
            TYPE_IMAGE -> {
                val item = items[position] as MessageImage
                (holder as ImageGridHolder).bindImages(item)
            }
            TYPE_VIDEO -> {
                val item = items[position] as MessageVideo
                (holder as VideoViewHolder).bind(item)
            }
            TYPE_SUB_TITLE ,
            TYPE_LINK_SUB_TITLE -> {
                val item = items[position] as MessageSubTitle
                (holder as TitleTextHolder).bind(item)
            }
            TYPE_ATTACHMENT -> {
                val item = items[position] as MessageAttachmentBean
                (holder as NoticeAttachmentHolder).bind(item)
            }
            TYPE_LINK -> {
                val item = items[position] as MessageLink
                (holder as LinkHolder).bindLink(item)
            }
            TYPE_PRAISE -> {
                val item = items[position] as MessagePraise
                (holder as PraiseHolder).bindPraise(item)
            }
            TYPE_REMIND_AREA -> {
                val item = items[position] as MessageRemindArea
                (holder as MessageRemindAreaHolder).bind(item)
            }
            TYPE_PRIVATE_CHAT -> {
                val item = items[position] as MessagePrivateChat
                (holder as PrivateChatHolder).bindPrivateChat(item)
            }
            TYPE_SETTING_TITLE -> {
                val item = items[position] as MessageSettingTitle
                (holder as TitleHolder).bind(item)
            }
            TYPE_SETTING_CONTENT -> {
                val item = items[position] as MessageSettingContent
                // Looks one row back, guarded at position 0. Only a neighbouring
                // MessageSettingContent counts, so any other item type breaks a group.
                val previousItem = if (position > 0 && items[position - 1] is MessageSettingContent) items[position - 1] else null
                // Guards the last index so items[position + 1] is never read past the end.
                val nextItem = if (position != items.size - 1 && items[position + 1] is MessageSettingContent) items[position + 1] else null

                // Example: setting contents at positions 5, 6 and 7, with other items at 4 and 8.
                // Row 5 has no previous and has a next, so it is TOP. Row 6 has both, so MIDDLE.
                // Row 7 has a previous only, so BOTTOM. A lone content row is SINGLE.
                val settingPosition = when {
                    previousItem != null && nextItem != null -> MessageDetailSettingContentHolder.SettingPosition.MIDDLE
                    previousItem == null && nextItem == null -> MessageDetailSettingContentHolder.SettingPosition.SINGLE
                    // Here previous is null and next is not, because the both-null case was taken
                    // above. The else branch therefore always means previous is present and next
                    // is absent.
                    previousItem == null -> MessageDetailSettingContentHolder.SettingPosition.TOP
                    else -> MessageDetailSettingContentHolder.SettingPosition.BOTTOM
                }
                (holder as MessageDetailSettingContentHolder).bind(item,settingPosition)
            }
            TYPE_IMAGE_PAGE->{
                val item = items[position] as MessageImagePage
                (holder as ImagePagerHolder).bindPagers(item)
            }
            TYPE_LABEL_AREA->{
                val item = items[position] as MessageLabelArea
                (holder as LabelListHolder).bindLabels(item)
            }TYPE_END_TIME->{
                // Bound through bindEndTime, with no callback. EndTimeViewHolder receives only the
                // view at creation.
                val item = items[position] as MessageTimeEnd
                (holder as EndTimeViewHolder).bindEndTime(item)
            }
            TYPE_PUNCH_SUBJECT->{
                val item = items[position] as PunchSubject
                (holder as MessagePunchSubjectHolder).bind(item)
            }
            TYPE_PUNCH_OPTION->{
                val item = items[position] as PunchOption
                (holder as PunchcardOptionHolder).bindOption(item)
            }
            TYPE_SMALL_SPACE->{
                // The item is passed through even though this row only adds space.
                // LineSpaceHolder.bind decides what to do with it.
                val item = items[position] as MessageSmallSpace
                (holder as LineSpaceHolder).bind(item)
            }

        }

    }
}
