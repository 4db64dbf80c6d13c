/*
 * Shows one topic discussion opened from a message: a collapsible header with the message, its
 * receipt counts and the topic's status, a category switch, and a chat list hosted by
 * TopicFragment. onCreate reads the Message extra, builds the views from the copy embedded in the
 * message, then refreshes them from TopicMessageManager: a live topic stream feeds bindTopic, and
 * a one-off fetch updates visibility and rewrites the cached message. Do-not-disturb and
 * teacher-filter changes are sent as requests, and the local topic flags change only when a
 * response arrives. On destroy, the fragment's last message time is sent as a read cursor and the
 * manager is reset.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.ToastService
import com.common.module.skin.SkinResources
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper
import com.ixravel.logic.http.request.topic.UpdateReadTopicCursorRequest
import com.ixravel.logic.http.request.topic.UpdateTopicFilterTeacher
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Topic
import com.ixravel.logic.present.MessageFilter

import java.util.Date

import kotlinx.android.synthetic.main.activity_topic.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.notice.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.features.message.topic.fragment.TopicFragment
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class TopicActivity : BaseActivity() {

    /**
     * Category title set in initViews; updateTopArea puts it back in the title bar when the header
     * is expanded again.
     */
    private var title = ""

    private val messageHelper = MessageActionHelper()
    /**
     * Supplies image views, image loading and the image pager for the message detail adapter.
     */
    private val delegate3 = NoticeDelegate()
    private val adapter = MessageDetailAdapter()

    /**
     * Set once in onCreate, either found after recreation or newly created; most later calls use
     * ?. so they do nothing while it is null.
     */
    private var topicFragment: TopicFragment? = null

    /**
     * Assigned in onCreate before initViews and initListeners run, because both read it straight
     * away.
     */
    private lateinit var chatMessage: Message

    /**
     * The category popup and its views are built lazily by buildCategoryPopup and reused; allIcon
     * and teacherIcon stay null until the popup is first opened.
     */
    private var categoryPopup: PopupWindow? = null
    private var categoryPopupView: View? = null
    private var allIcon : View? = null
    private var teacherIcon : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The message comes from the "KEY_MESSAGE" extra that start() writes.
        val message = intent.getSerializableExtra("KEY_MESSAGE")
        if (message !is Message) {
            finish()
        }

        chatMessage = message as Message

        setContentView(R.layout.activity_topic)
        initViews()
        initListeners()

        // A fragment restored by the fragment manager is reused; the refresh and scroll callback
        // is attached only when a new one is created here.
        topicFragment = findFragment(TopicFragment::class.java)
        if (topicFragment == null) {
            topicFragment = createFragment()
            topicFragment?.callback = object : TopicFragment.FragmentCallback {
                // After a pull-to-refresh the header is collapsed if it is open; passing true to
                // updateTopArea means "currently visible, so hide it".
                override fun onRefresh() {

                    val top_area = findViewById<ConstraintLayout>(R.id.cl_msg_home_top_area)

                    if (top_area.visibility == View.VISIBLE) {
                        updateTopArea(true)
                    }
                }

                // A positive unread count shows the new-message badge with that number, for
                // example 3 shows "3"; zero or less hides the badge.
                override fun onScrolled(unReadCount: Int) {
                    if (unReadCount > 0) {
                        findViewById<ConstraintLayout>(R.id.new_msg_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_msg_counter).text = unReadCount.toString()
                    } else {
                        findViewById<ConstraintLayout>(R.id.new_msg_container).visibility = View.GONE
                    }

                }
            }
        }

        loadRootFragment(R.id.fl_topic_chat, topicFragment!!, false, false)

        // Every topic pushed by the manager rebinds the whole header, so edits made elsewhere,
        // such as in TopicSettingActivity, show up here.
        addDisposable(TopicMessageManager.getInstance().observeTopicChanges().subscribe(object : ValueListener.ValueListenerBase<Topic>() {
            override fun onValue(value: Topic?) {
                bindTopic(value as Topic)
            }
        }))

        //获取 topic 详细信息
        addDisposable(TopicMessageManager.getInstance().fetchTopic(if(chatMessage.topic != null) chatMessage.topic!!.id else "")
                .subscribe(object : ValueListener.ValueListenerBase<Topic>() {
                    override fun onValue(value: Topic?) {
                        val topic = value as Topic

                        updateTopicVisibility(topic)


                        // Only a message that is already cached is updated; otherwise the fetched
                        // topic changes the header visibility only.
                        var customMessage = CacheManager.getInstance().getMessageById(chatMessage.id)
                        if (customMessage != null) {
                            customMessage.setDoNotDisturbing(topic.isDoNotDisturb)
                            // The cached entry is turned into a Message so the fetched topic can
                            // be attached, then mapped back for saving.
                            val message = Message.from(customMessage)
                            message.topic = topic

                            customMessage = MessageCacheMapper.fromMessage(message)
                            // The flag is set again on the object returned by fromMessage, because
                            // that object is the one saved.
                            customMessage.setDoNotDisturbing(topic.isDoNotDisturb)

                            CacheManager.getInstance().saveMessage(customMessage)

                            //发送消息通知别的View
                            MessageFacade.getInstance().messageSubject.observer.onNext(MessageFilter.ofMessages(listOf(message)))
                        }


                    }
                }))

    }

    private fun createFragment(): TopicFragment {
        return TopicFragment.newInstance(chatMessage)

    }

    /**
     * Fills the header from the topic embedded in the intent's message, so it shows content before
     * the fetch returns.
     */
    private fun initViews() {

        title = getString(R.string.msg_category_topic)

        titleView.setTitleColor(SkinResources.getInstance().getColor(R.color.com_title_color))
        titleView.setTitleText(title)
        titleView.showBackBtn().setBackBtnOnClick(Consumer {
            finish()
        })
        // Tapping the new-message badge lets the fragment open or jump to the unread messages.
        findViewById<ConstraintLayout>(R.id.new_msg_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                topicFragment?.openNoticeMessage()
            }
        })
        bindTopic(chatMessage.topic)
        setupRecycler(chatMessage)
    }

    private fun setupRecycler(msg: Message) {
        // Nested scrolling is off so the detail list inside the header does not take scroll
        // gestures from the chat list.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter

        // The adapter receives the fragment manager along with the message it renders; image
        // handling is passed to delegate3.
        adapter.setFragmentManager(supportFragmentManager)
        adapter.setMessage(msg)
        adapter.setImageListener(object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                return delegate3.createImageView(context)
            }

            override fun bindImage(iv_photo: ImageView?, data: Image?, index: Int) {
                delegate3.loadImage(iv_photo, data, index)
            }

            override fun bindImages(iv_photo: ImageView?, index: Int, datas: List<Image>?) {
                delegate3.showImagePager(iv_photo, index, datas)
            }

        })

    }

    /**
     * Ignores a null topic. Sets the status badge, title, sender, time left, settings link and
     * teacher-only panel, then the category or visibility label.
     */
    private fun bindTopic(topic: Topic?) {
        if (topic != null) {
            // The bell is activated while notifications are on, that is while do-not-disturb is
            // off; the click handler depends on this.
            iv_disturb.isActivated = !topic.isDoNotDisturb
            val curTime = System.currentTimeMillis()
            // An expireTime of 0 means no limit, so only values of 1 or more can expire. For
            // example, expireTime 1000 with the current time 2000 shows the "over" badge.
            if (topic.expireTime >= 1L && curTime > topic.expireTime) {
                tv_status.visibility = View.VISIBLE
                tv_status.text = getString(R.string.top_message_over)
                // When the status badge is shown, the title gets a 60dp first-line indent from
                // buildIndentedText.
                findViewById<TextView>(R.id.titleTv).text = buildIndentedText(getMessageTitle(chatMessage))
            } else {
                if (topic.isAvailable){
                    tv_status.visibility = View.GONE
                    findViewById<TextView>(R.id.titleTv).text = getMessageTitle(chatMessage)
                }else {
                    tv_status.visibility = View.VISIBLE
                    tv_status.text = getString(R.string.chat_close)
                    findViewById<TextView>(R.id.titleTv).text = buildIndentedText(getMessageTitle(chatMessage))
                }
            }
            findViewById<TextView>(R.id.classroomNameTv).text = getClassroomName(chatMessage)
            if(chatMessage.sender != null ){
                // The sender is shown as the "me" string when the sender id matches the signed-in
                // user, otherwise by display name.
                findViewById<TextView>(R.id.senderNameTv).text = if (chatMessage.sender!!.id == Myself.get().userId)  findViewById<TextView>(R.id.senderNameTv).context.resources.getString(R.string.me) else chatMessage.sender!!.displayName
            }
            // Time left: 0 means no limit, a past expiry hides the label, and any other value
            // shows the days from now to expireTime counted by DateUtils.
            if (topic.expireTime == 0L) {
                tv_msg_time_left.visibility = View.VISIBLE
                tv_msg_time_left.text = getString(R.string.no_limit_time)
            } else if (topic.expireTime > 0 && topic.expireTime < System.currentTimeMillis()) {
                tv_msg_time_left.visibility = View.GONE
            } else {
                val remainDays = DateUtils.countDaysBetween(System.currentTimeMillis(), topic.expireTime)
                tv_msg_time_left.text = getString(R.string.msg_remain_time, remainDays)
            }
            // The settings screen receives the whole message as a serializable extra under
            // "message".
            findViewById<TextView>(R.id.tv_msg_setting).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    val message = chatMessage
                    val intent = Intent(this@TopicActivity, TopicSettingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("message", message)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })

            // The teacher panel appears for messages the current user sent or observes.
            val isTeacher = if(chatMessage.isFromMine || chatMessage.isObserver)true else false

            if (isTeacher){

                findViewById<LinearLayout>(R.id.ll_teacher_permission).visibility = View.VISIBLE
                findViewById<TextView>(R.id.remindTv).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v)
                        FeedbackConditionActivity.start(this@TopicActivity, chatMessage, 1)
                    }
                })

                val receipt = chatMessage.receipt
                if(receipt != null){
                    // Counts show as done/total, for example 7 receipted out of 30 gives "7/30";
                    // with no receipt both show "0/0".
                    findViewById<TextView>(R.id.eyeTv).text =
                            "%d/%d".format(receipt.receipted, receipt.total)
                    findViewById<TextView>(R.id.readTv).text =
                            "%d/%d".format(receipt.feedbacked, receipt.total)

                    // When everyone has receipted, the remind button shows the statistics label;
                    // otherwise it offers a reminder.
                    if(receipt.receipted == receipt.total){
                        findViewById<TextView>(R.id.remindTv).text = getString(R.string.msg_today_statistic)
                    } else {
                        findViewById<TextView>(R.id.remindTv).text = getString(R.string.notice_remind)
                    }
                }else {

                    findViewById<TextView>(R.id.eyeTv).text ="0/0"
                    findViewById<TextView>(R.id.readTv).text ="0/0"
                }

                findViewById<TextView>(R.id.eyeTv).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v)
                        FeedbackConditionActivity.start(this@TopicActivity, chatMessage, 0)
                    }
                })
                findViewById<TextView>(R.id.readTv).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v)
                        FeedbackConditionActivity.start(this@TopicActivity, chatMessage, 1)
                    }
                })

            }else findViewById<LinearLayout>(R.id.ll_teacher_permission).visibility = View.GONE

            // Ends with updateTopicVisibility so the category and visibility labels match this
            // topic.
            updateTopicVisibility(topic)
        }
    }

    /**
     * Does nothing unless both the new topic and the message's topic exist. Copies isShowTeacher
     * into the message's topic so buildCategoryPopup and the fragment read the current filter.
     */
    private fun updateTopicVisibility(topic: Topic?){

        if (topic != null){
            if (chatMessage.topic != null) {
                chatMessage.topic!!.isShowTeacher = topic.isShowTeacher
                val classroom = chatMessage.classroom

                // Managers and admins get a public or private label and no category switch; other
                // users get the switch only for open topics.
                if (classroom != null && (classroom.role == Classroom.Role.MANAGER || classroom.role == Classroom.Role.ADMIN)){
                    tv_msg_category.visibility = View.GONE
                    tv_chat_visible.visibility = View.VISIBLE
                    tv_chat_visible.text = if(topic.isOpen)getString(R.string.chat_is_public) else getString(R.string.topic_is_private)
                }else {
                    if (topic.isOpen){
                        tv_msg_category.visibility = View.VISIBLE
                        tv_msg_category.text = if(topic.isShowTeacher)getString(R.string.discussion_teacher) else getString(R.string.discussion_all)
                        tv_chat_visible.visibility = View.GONE
                    }else {
                        tv_msg_category.visibility = View.GONE
                        tv_chat_visible.visibility = View.VISIBLE
                        tv_chat_visible.text = getString(R.string.topic_is_private)
                    }
                }

                // The fragment is given the filter so its list matches the label shown.
                topicFragment?.updateShowTeacher(topic.isShowTeacher)
            }
        }

    }

    /**
     * Only the first line is indented (60dp, converted to pixels); later lines use a margin of 0.
     */
    private fun buildIndentedText(content: String): SpannableString {
        val ssb = SpannableString(content)
        ssb.setSpan(LeadingMarginSpan.Standard(ContentUtils.dpToPx(60f), 0), 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return ssb
    }

    private fun initListeners() {
        titleView.showBackBtn().setBackBtnOnClick(Consumer {
            finish()
        })

        // The right icon opens the action bottom sheet through onBackground; moreTv opens the
        // detail screen through onForeground.
        titleView.setRightIconBtn(SkinResources.getInstance().getDrawable(R.drawable.icon_20px_more), object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                onBackground()
            }
        })
        moreTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                onForeground()
            }
        })

        // Toggles the header: the current visibility is passed, so a visible header collapses and
        // a hidden one expands.
        fl_action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                updateTopArea(cl_msg_home_top_area.visibility == View.VISIBLE)
            }
        })

        //消息免打扰
        iv_disturb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                requestDoNotDisturb(iv_disturb.isActivated)
            }
        })
        //切换分类
        tv_msg_category.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                buildCategoryPopup()
            }
        })
    }

    /**
     * The argument is the requested do-not-disturb state. The bell passes isActivated, which is
     * true while notifications are on, so a tap asks to turn do-not-disturb on. Topics without an
     * id send nothing.
     */
    private fun requestDoNotDisturb(doNotDisturb: Boolean) {
        if(chatMessage.topic == null) return
        
        val request = UpdateTopicSettingsRequest(chatMessage.topic!!.id, chatMessage.id)
        request.setDoNotDisturb(doNotDisturb)
        addDisposable(TopicMessageManager.getInstance().updateTopicSettings(request)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        handleResponse(value as BooleanResponse)
                    }

                    private fun handleResponse(response: BooleanResponse?) {
                        // The response can arrive after the screen closes, so state and toasts
                        // change only while the activity is alive.
                        if (!isActivityDestroyed && !isFinishing) {
                            if (response != null) {
                                //只要请求成功了 直接进行状态的变化，不需要判断 返回的结果
                                chatMessage.topic!!.isDoNotDisturb = (doNotDisturb)
                                // The toast matches the new state: true shows the "notifications
                                // off" hint.
                                showOtherChatHint(doNotDisturb)
                            }
                        }
                    }
                }))
    }


    /**
     * Sends the teacher-only filter choice. Unlike the do-not-disturb request, the local flag,
     * label, list and popup icons change only when the response reports success.
     */
    private fun setTeacherFilter(should: Boolean) {
        if(chatMessage.topic == null) return
        val request =  UpdateTopicFilterTeacher(chatMessage.topic!!.id,chatMessage.id)
        request.setShowWithTeacher(should)
        addDisposable(TopicMessageManager.getInstance().updateTeacherFilter(request)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(value: BooleanResponse?) {
                        handleResponse(value as BooleanResponse)
                    }

                    private fun handleResponse(response: BooleanResponse?) {
                        if (!isActivityDestroyed && !isFinishing) {
                            if (response != null && response.isSuccessful) {
                                chatMessage.topic!!.isShowTeacher = should

                                selectCategory(should)

                                // The checkmark follows the choice: true marks the teacher row,
                                // false marks the "all" row.
                                if (should){
                                    allIcon?.visibility = View.INVISIBLE
                                    teacherIcon?.visibility = View.VISIBLE
                                }else {
                                    allIcon?.visibility = View.VISIBLE
                                    teacherIcon?.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }))

    }


    /**
     * true shows the closed hint with the "notification off" icon, false the open hint with the
     * "notification on" icon.
     */
    private fun showOtherChatHint( isClosed: Boolean) {

        if (isClosed) {
            ToastService().createToast(this).setText(R.string.close_other_chat_hint)
                    .setIcon(R.drawable.icon_48px_notification_off)
                    .show()
        }else {
            ToastService().createToast(this).setText(R.string.open_other_chat_hint)
                    .setIcon(R.drawable.icon_48px_notification_on)
                    .show()
        }

    }


    /**
     * isTop is whether the header is visible now. Collapsing shows the message title in the title
     * bar with a down arrow. Expanding restores the category title with an up arrow and hides the
     * fragment's chat tools.
     */
    private fun updateTopArea(isTop: Boolean) {
        if (isTop) {
            cl_msg_home_top_area.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_arrow).setImageResource(R.drawable.icon_12px_arrow_down)
            titleView.setTitleText(getMessageTitle(chatMessage),false)
        } else {
            cl_msg_home_top_area.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_arrow).setImageResource(R.drawable.icon_12px_arrow_up)
            titleView.setTitleText(title,true)
            topicFragment?.hideChatTools()
        }
    }


    /**
     * A null or blank title falls back to the topic_title string filled with the creation date in
     * DateUtils.monthDayFormat.
     */
    private fun getMessageTitle(msg: Message): String {
        var title = msg.messageTitle
        if (title == null || title.isBlank()) {
            val date = DateUtils.formatDate(Date(msg.createTime), DateUtils.monthDayFormat)
            title = getString(R.string.topic_title, date)
        }
        return title
    }

    private fun getClassroomName(msg: Message): String {
        return msg.classroom?.name ?: "" + " " + StringHelper.getSenderLabel(msg)
    }

    private fun onForeground() {
        BaseMsgDetailActivity.launch(this, chatMessage)
    }

    /**
     * The actions offered depend on the message, as chosen by MessageActionHelper; the chosen
     * label is passed back to the helper before the sheet closes.
     */
    private fun onBackground() {
        val actions = messageHelper.getMenuActions(chatMessage)
        val ds = ArrayList<String>(actions)
        val sheet = ListBottomSheetDialogFragment.newInstance(ds, chatMessage)
        sheet.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                messageHelper.performMenuAction(this@TopicActivity, chatMessage, bean)
                sheet.dismiss()
            }
        })
        sheet.show(supportFragmentManager, "ListBottomSheetDialogFragment")
    }

    /**
     * Results are passed on to the fragment, which starts the screens that return them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        topicFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Saved state is handed to the fragment after the base class restores its own.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        topicFragment?.restoreState(savedInstanceState)
    }

    override fun onDestroy() {
        // The read cursor is sent only when the fragment has a last message time above -1. This
        // subscription is made directly and not through addDisposable.
        super.onDestroy()

        if (topicFragment!!.lastMessageTime > -1) {
            val request = UpdateReadTopicCursorRequest(chatMessage.topic!!.id, topicFragment!!.lastMessageTime)
            TopicMessageManager.getInstance().updateReadCursor(request)
                    .subscribe(ReadCursorCallback())
        }
        // The manager is a shared singleton, so its state is cleared when this screen closes.
        TopicMessageManager.getInstance().reset()
        messageHelper.cancelRequests()
    }

    /**
     * Receives the read-cursor response; the response is not used.
     */
    class ReadCursorCallback : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse?) {
            handleResponse(value as BooleanResponse)
        }

        private fun handleResponse(value: BooleanResponse?) {

        }
    }


    companion object {

        /**
         * Puts the message under the key that onCreate reads, so Message must be serializable.
         */
        fun start(context: Context, message: Message) {
            val intent = Intent(context, TopicActivity::class.java)
            intent.putExtra("KEY_MESSAGE", message)
            context.startActivity(intent)
        }
    }

    /**
     * Built on the first tap and reused afterwards. The checkmarks are set from the topic's
     * current filter when built, and setTeacherFilter updates them later.
     */
    private fun buildCategoryPopup(){
        if(categoryPopup == null){
            val f = LayoutInflater.from(this)
            categoryPopupView = f.inflate(R.layout.layout_topic_category_pop,null)

            val ll_all = categoryPopupView?.findViewById<LinearLayout>(R.id.ll_all)
            val ll_teacher = categoryPopupView?.findViewById<LinearLayout>(R.id.ll_teacher)
            allIcon = categoryPopupView?.findViewById<ImageView>(R.id.iv_all)
            teacherIcon = categoryPopupView?.findViewById<ImageView>(R.id.iv_teacher)

            if (chatMessage.topic!!.isShowTeacher){
                allIcon?.visibility = View.INVISIBLE
                teacherIcon?.visibility = View.VISIBLE
            }else {
                allIcon?.visibility = View.VISIBLE
                teacherIcon?.visibility = View.INVISIBLE
            }

            // Each row sends its filter choice; the popup is dismissed in selectCategory once the
            // request succeeds.
            ll_all?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    setTeacherFilter(false)
                }
            })
            ll_teacher?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    setTeacherFilter(true)
                }
            })
            categoryPopup = PopupWindow(categoryPopupView, ViewGroup.LayoutParams.WRAP_CONTENT
                    ,ViewGroup.LayoutParams.WRAP_CONTENT)
            // Focusable plus outside-touchable with a background drawable lets a tap outside the
            // popup, or the back key, close it.
            categoryPopup?.isFocusable = true
            categoryPopup?.setBackgroundDrawable(BitmapDrawable())
            categoryPopup?.isOutsideTouchable = true
            categoryPopup?.isTouchable = true

        }
        // Shown 10 pixels below the category label.
        categoryPopup?.showAsDropDown(tv_msg_category,0,10)
    }

    /**
     * Applies a confirmed filter: relabels the switch, sets praise to follow the filter, resets
     * the presenter for the new filter and requests a page with 18, so the list reloads from the
     * start.
     */
    private fun selectCategory(isTeacher: Boolean) {
        tv_msg_category.text = getString(if (isTeacher) R.string.discussion_teacher else R.string.discussion_all)
        topicFragment?.setPraiseEnabled(isTeacher)
        topicFragment?.presenter?.reset(isTeacher)
        topicFragment?.setLoadMoreEnabled(true)
        topicFragment?.presenter?.requestPage(18)

        if(categoryPopup?.isShowing == true){
            categoryPopup?.dismiss()
        }
    }
}
