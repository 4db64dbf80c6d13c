/*
 * Builds the screen where a teacher publishes a spoken-practice assignment: receivers, an optional
 * delayed send time, an end time, whether results are open, and a group-notice switch. The
 * fragment reads its arguments in onCreate into an AiSpeechReleasePresenter and a
 * ReleaseDialogHelper; onViewCreated then fills the view and starts the presenter. From then on
 * the presenter drives the screen through the MessageDetailView callbacks, and user choices flow
 * back into the presenter. Picking receivers is a round trip: openContactPicker parks data in
 * ParamStore and launches MsgContactActivity with request code 200, and the host must pass the
 * result to handleActivityResult. A successful send ends in showMessages, which sets the activity
 * result and finishes the host.
 */
package org.ixnozo.blackboard.android.features.message.spoken.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.google.common.collect.Lists
import com.ixravel.commons.Callback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import com.ixravel.logic.statistics.StatisticTracker
import java.io.Serializable
import java.util.Calendar
import java.util.Collections
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.setOnSingleClick
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.helper.ReleaseDialogHelper
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.message.common.mvp.a.MessageDetailView
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.spoken.presenter.AiSpeechReleasePresenter
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ReleaseAISpeechFragment : BaseFragment(), MessageDetailView {

    /**
     * Created on first use, so the dialog is only built once showLoading runs.
     */
    private val loadingDialog: OutterLoadingDialog by lazy {
        OutterLoadingDialog(hostContext)
    }
    /**
     * Built lazily from the activity on the first showTimerPopup, then reused for every later
     * opening.
     */
    private val sendSelectTimePopupWindow: BasePopupWindow by lazy {
        ContentUtils.createBottomDialog(activity)
    }
    /**
     * Set once in onCreate and always to an AiSpeechReleasePresenter, which is why later code
     * casts it to that type.
     */
    private var presenter: SendMessagePresenter? = null
    private var sendHelper: ReleaseDialogHelper? = null
    /**
     * Read from the application's resources rather than the fragment's, so it is available when
     * the field is set, before the fragment is attached.
     */
    private val notTimeHint: String = MainApplication.getAppInstance().getResources().getString(R.string.not_time)

    /**
     * Shared by every instance as one object; it saves each toggle to DbCacheManager so the choice
     * becomes the default the next time initView runs.
     */
    private object NoticeGroupCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            EventDispatcher.onCheckedChanged(this, buttonView, isChecked)
            DbCacheManager.get().setNotifyGroup(isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blank strings replace absent arguments. classroom_id alone stays nullable, and
        // openContactPicker checks it through presenter.classroomId before looking up a default
        // class.
        val hanlinContextId = arguments?.getString("hanlinContextId") ?: ""
        val subject = arguments?.getString("subject") ?: ""
        val readType = arguments?.getString("readType") ?: ""
        // Read under the same key that newInstance uses to write xpId, so the two keys must change
        // together.
        val xpId = arguments?.getString("") ?: ""
        val classroomId = arguments?.getString("classroom_id")
        val grade = arguments?.getString("grade") ?: ""
        val bookVersion = arguments?.getString("bookVersion") ?: ""
        // Falls back to an empty JSON array, so the presenter always gets parseable section data.
        val sectionListJson = arguments?.getString("sectionListJson") ?: "[]"
        presenter = AiSpeechReleasePresenter(
            hanlinContextId,
            subject,
            readType,
            this,
            xpId,
            classroomId,
            grade,
            bookVersion,
            sectionListJson
        )
        // Needs the presenter built on the line above; the non-null assertion holds because
        // presenter was just assigned.
        sendHelper = ReleaseDialogHelper(presenter!!, hostActivity)
    }

    /**
     * Timer sheet for the delayed send. Both buttons end by passing a parsed offset to the
     * presenter, so the presenter's current offset always matches the text shown in tv_daley_desc.
     */
    private val selectorView: PublicTimerSelectorView by lazy {
        PublicTimerSelectorView(hostContext).apply {
            val not_time = resources.getString(R.string.not_time)
            val rightNowTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Opens on the current hour, for example 14 when the sheet is first built at 14:35.
            // Because of lazy it is built only once, so this initial hour does not move on later
            // openings.
            setInitSelection(true, 0, rightNowTime)
            setLeftTime(not_time)
            setTitle(resources.getString(R.string.msg_add_time_send))
            setViewType(1)

            val tvLeft = getTvCancel()
            AccessibilityHelper.setDescriptionFromRes(tvLeft, R.string.untimed_20032_21)

            val tvRight = getTvSave()
            AccessibilityHelper.setDescriptionFromRes(tvRight, R.string.save_20032_22)

            getTvCancel().setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    val tv = requireView().findViewById<TextView>(R.id.tv_daley_desc)
                    tv.setText(not_time)
                    // Choosing "no time" parses the not_time label itself into the offset, which
                    // clears any scheduled send.
                    presenter?.setOffsetAndReady(StringHelper.parseDateText(not_time), false)
                    sendSelectTimePopupWindow.dismiss()
                }
            })

            getTvSave().setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    val millis: Long = longTime
                    // A time earlier than now is refused with a toast, and the sheet stays open so
                    // the user can choose again. A time equal to or later than now is accepted.
                    if (millis >= System.currentTimeMillis()) {
                        sendSelectTimePopupWindow.dismiss()
                        val time = getFormattedTime()
                        val tv = requireView().findViewById<TextView>(R.id.tv_daley_desc)
                        tv.setText(time)
                        // The offset is parsed back from the formatted text, not taken from
                        // millis, so it has only the precision that getFormattedTime shows.
                        presenter?.setOffsetAndReady(StringHelper.parseDateText(time), false)
                    } else {
                        ToastHelper.showRes(R.string.timing_error)
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_release_oral_homework, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // start runs before removeMissingFiles, and both need initView to have run first, so the
        // view callbacks they trigger find their widgets.
        presenter?.start()
        (presenter as AiSpeechReleasePresenter).removeMissingFiles()
    }

    private fun initView() {
        // The stored group-notice choice is applied here before the listeners below are attached.
        // Because of that, these initial setChecked calls do not fire the listeners.
        val notifyGroup: Boolean = DbCacheManager.get().isNotifyGroup()
        setNoticeGroup(notifyGroup)
        // Result-open always starts as true and is pushed into the presenter at the same time.
        setResultOpen(true)
        showDelaySendTime(0L)
        showImages(ArrayList<Image>(), false)

        requireView().findViewById<RelativeLayout>(R.id.parent_end_time)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EventDispatcher.onViewClick(view)
                // The event name is empty, and only the label string tells this tap apart from
                // others.
                StatisticTracker.onEvent("", null, null, null, getString(R.string.publish_setting_end_20119_2))
                sendHelper?.showTimerSelector(false)
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.parent_delay_send)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EventDispatcher.onViewClick(view)
                showTimerPopup()
            }
        })

        requireView().findViewById<CheckBox>(R.id.cb_result_open).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                EventDispatcher.onCheckedChanged(this, buttonView, isChecked)

                presenter?.let { aiPresenter ->
                    (aiPresenter as AiSpeechReleasePresenter).setOpen(requireView().findViewById<CheckBox>(R.id.cb_result_open).isChecked)
                }
                updateOpenHintText(isChecked)
            }
        })

        requireView().findViewById<CheckBox>(R.id.cb_notice_group).setOnCheckedChangeListener(NoticeGroupCheckListener)

        // setOnSingleClick protects against fast repeated taps, so one tap leads to one send.
        requireView().findViewById<TextView>(R.id.tv_release).setOnSingleClick {
            submitMessage()
        }

        requireView().findViewById<TextView>(R.id.tv_time_sub_title).setText(R.string.release_ai_speech_end_time)
    }

    /**
     * Each call swaps the content view and shows the shared popup again. openRepeatedly defaults
     * to false, and this screen never passes any other value.
     */
    private fun showTimerPopup(openRepeatedly: Boolean = false) {
        selectorView.setIsOpenRepeatedly(openRepeatedly)
        sendSelectTimePopupWindow.setContentView(selectorView)
        sendSelectTimePopupWindow.showAtBottom(activity)
    }

    // Receives the classes and members picked in the contact picker.
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes must match: 200 is the request code passed in openContactPicker, and 100 is
        // the picker's result code.
        if (requestCode == 200 && resultCode == 100) {
            // A missing Intent gives -1 and a missing extra gives 0. ParamStore.checkKey turns
            // either one into the key to look up.
            val key = ParamStore.checkKey(data?.getIntExtra("KEY_COMPONENT_DATA_KEY", 0) ?: -1)

            ParamStore.get(key)?.let { values ->
                @Suppress("UNCHECKED_CAST")
                try {
                    val selectedClasses = values[0] as ArrayList<Classroom>
                    val originContacts = values[1] as Map<String, List<User>>
                    val selected = values[2] as Map<String, List<User>>
                    applySelectedReceivers(selectedClasses, originContacts, selected)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }
    }

    /**
     * Builds one ClassroomMembers2 per chosen class, in the order they were chosen. Each one pairs
     * the chosen members with the class's full list, both looked up by class id. An id missing
     * from a map gives an empty list, not a skip. For example, if class A has 30 users in
     * originContacts and no entry in selected, it becomes (A, [], 30 users).
     */
    private fun applySelectedReceivers(
        selectedClasses: List<Classroom>,
        originContacts: Map<String, List<User>>,
        selected: Map<String, List<User>>
    ) {
        val classAndMembers = ArrayList<ClassroomMembers2>()
        if (!selectedClasses.isEmpty()) {
            var i = 0
            val len = selectedClasses.size
            while (i < len) {
                val classroom = selectedClasses[i]
                var users = originContacts.get(classroom.getId())
                var members = selected.get(classroom.getId())
                if (members == null) {
                    members = emptyList()
                }
                if (users == null) {
                    users = emptyList()
                }
                val classroomMembers = ClassroomMembers2(classroom, members, users)
                classAndMembers.add(classroomMembers)
                i++
            }
        }
        // Always called, even with an empty list, so clearing every class in the picker also
        // clears the presenter's receivers.
        presenter?.setReceivers(classAndMembers)
    }

    fun submitMessage() {
        presenter?.send()
    }

    /**
     * Rebuilds the picker's starting state from the presenter's current receivers. The checked ids
     * are the class ids, and each class's user list is its teachers followed by its members. The
     * LinkedHashMap keeps the classes in receiver order.
     */
    private fun openContactPicker() {
        StatisticTracker.onEvent("", null, null, null, getString(R.string.publish_setting_classes_20119_1))

        val receivers = presenter?.getSelectedReceivers()
        val checkedIds = ArrayList<String>()
        val originData = LinkedHashMap<String, List<User>>()
        receivers?.forEach { cm ->
            checkedIds.add(cm.classroom.getId())
            val users = ArrayList<User>()
            users.addAll(cm.teachers)
            users.addAll(cm.members)
            originData.put(cm.classroom.getId(), users)
        }

        var defaultList: ArrayList<Any>? = null
        // A default class is offered only when the presenter has a non-empty classroomId and
        // findClassroom can resolve it; otherwise defaultList stays null.
        if (StringUtils.isNotEmpty(presenter?.classroomId)) {
            var def: Classroom? = null
            presenter?.run {
                def = findClassroom(presenter?.classroomId)
            }
            def?.let {
                defaultList = ArrayList<Any>()
                defaultList!!.add(it)
            }
        }

        // ParamStore receives a plain Any() when there is no default, so the third slot is never
        // null. The flag passed to startWithSelection tells the picker whether that slot holds a
        // class list.
        ParamStore.put(ParamStore.KEY_CONTACT_DATA, originData, checkedIds, defaultList ?: Any())
        MsgContactActivity.startWithSelection(hostActivity, ParamStore.KEY_CONTACT_DATA, 1, defaultList != null, 200)
    }

    /**
     * Redraws the receiver strip from scratch each time: a hint when the list is null or empty,
     * otherwise one tag per class. The click listeners are attached again on every call, and each
     * new one replaces the previous one.
     */
    override fun showMessageList(datas: List<ClassroomMembers2>?, doNotify: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.parent_receivers).setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(R.id.parent_receiver_container).apply {
            removeAllViews()

            if (datas.isNullOrEmpty()) {
                addView(createEmptyReceiverView())
            } else {
                var i = 0
                val len = datas.size - 1
                while (i <= len) {
                    val tag = createReceiverTag(datas[i])
                    val args = tag.layoutParams as ViewGroup.MarginLayoutParams
                    // Only the first tag sits flush. For example, three classes give left margins
                    // of 0, 10dp and 10dp. The loop's break at i == len ends the loop at the same
                    // point the while condition would.
                    args.leftMargin = if (i > 0) DensityUtils.dp2px(10.0f) else 0
                    addView(tag)
                    if (i == len) {
                        break
                    }
                    i++
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.parent_receivers).setOnClickListener {
            EventDispatcher.onViewClick(it)
            openContactPicker()
        }

        requireView().findViewById<ImageView>(R.id.iv_receiver_next).setOnClickListener {
            EventDispatcher.onViewClick(it)
            openContactPicker()
        }
    }

    private fun createEmptyReceiverView(): View {
        val tag = TextView(hostContext)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_VERTICAL
        tag.textSize = 14.0f
        tag.setTextColor(SkinResources.getInstance().getColor(R.color.com_normal_placeholder_color))
        tag.setText(R.string.release_no_receiver_hint)
        tag.layoutParams = lp
        return tag
    }

    /**
     * Picks the label for a receiver class. If all members can speak, or no one in particular is
     * chosen, the label is the class name. Otherwise it names the first teacher, or the first
     * member when there are no teachers, together with the total count. For example, no teachers
     * and 3 members gives the first member's name with 3.
     */
    private fun createReceiverTag(classroomMembers: ClassroomMembers2): View {
        val tag = TextView(hostContext)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(25.0f))
        lp.gravity = Gravity.CENTER_VERTICAL
        val px10 = DensityUtils.dp2px(10.0f)
        tag.textSize = 12.0f
        tag.setTextColor(SkinResources.getInstance().getColor(R.color.com_subtitle_color))
        tag.background = SkinResources.getInstance().getDrawable(R.drawable.release_receiver_tag_bg)
        tag.setPadding(px10, 0, px10, 0)
        tag.gravity = Gravity.CENTER
        tag.layoutParams = lp
        if (classroomMembers.isAllMembersSpeakable) {
            tag.text = classroomMembers.classroom.getName()
        } else if (classroomMembers.teachers.isEmpty() && classroomMembers.members.isEmpty()) {
            tag.text = classroomMembers.classroom.getName()
        } else {
            val u: User = if (!classroomMembers.teachers.isEmpty()) {
                classroomMembers.teachers.first()
            } else {
                classroomMembers.members.first()
            }
            val total = classroomMembers.teachers.size + classroomMembers.members.size
            tag.text = getString(R.string.receiver_name, u.getDisplayName(), total)
        }
        return tag
    }

    override fun setRefreshing(b: Boolean) {
    }

    override fun setMessageTitle(title: CharSequence?, hintText: String?, autoFill: Boolean) {
        requireView().findViewById<EditText>(R.id.et_msg_title).setHint(hintText)
        requireView().findViewById<EditText>(R.id.et_msg_title).setText(title.toString())
    }

    override fun setMessageSubTitle(subTitle: CharSequence?, autoFill: Boolean) {
    }

    override fun setMessageContent(content: CharSequence?, hint: String?) {
    }

    /**
     * Hides the end-time row when sending is not tied to a send time, and shows nothing more in
     * that case. When the row is shown, a time of zero or less means no limit.
     */
    override fun setMessageEndTime(time: Long, showThisYear: Boolean, isAutoSendWithSendTime: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.parent_end_time)?.setVisibility(if (isAutoSendWithSendTime) View.VISIBLE else View.GONE)
        if (!isAutoSendWithSendTime) {
            return
        }

        requireView().findViewById<RelativeLayout>(R.id.parent_end_time)?.let {
            AccessibilityHelper.setDescriptionFromRes(it, R.string.end_time_20032_27)
        }

        if (time <= 0) {
            requireView().findViewById<TextView>(R.id.tv_msg_end_time).setText("")
            requireView().findViewById<TextView>(R.id.tv_end_times_desc).setText(getString(R.string.no_limit_time))
        } else {
            // A null format leaves the choice of date pattern to DateUtils.formatTime; the
            // month_day pattern is used only when showThisYear is true.
            val format = if (showThisYear) getString(R.string.month_day) else null
            requireView().findViewById<TextView>(R.id.tv_msg_end_time).setText(DateUtils.formatTime(time, format))

            // Days are counted from the delayed send time when one is set, otherwise from now. For
            // example, a send set for the 10th and an end on the 15th passes those two times to
            // countDaysBetween.
            val startTime = if ((presenter?.getCurrentOffset() ?: 0L) <= 0L) {
                System.currentTimeMillis()
            } else {
                presenter!!.getCurrentOffset()
            }
            requireView().findViewById<TextView>(R.id.tv_end_times_desc).setText(getString(R.string.continue_day_num, DateUtils.countDaysBetween(startTime, time)))
        }
    }

    override fun setEditable(editable: Boolean, confirmSendCB: Callback<Boolean>) {
        sendHelper?.showSyncMessageConfirm(editable, confirmSendCB)
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun setHeaderVisible(visible: Boolean) {
    }

    override fun setFooterVisible(visible: Boolean) {
    }

    override fun setLoadMoreEnabled(visible: Boolean) {
    }

    override fun showEmpty() {
        // Deferred by 500 ms through a view's message queue, so the create-classroom dialog opens
        // after the current layout pass instead of during the callback.
        requireView().findViewById<TextView>(R.id.tv_receiver_sub).postDelayed(Runnable {
            sendHelper?.showCreateClassroomDialog()
        }, 500L)
    }

    override fun showVideos(videos: List<Video>, doNotify: Boolean) {
    }

    override fun showAudios(voices: List<Audio>, doNotify: Boolean) {
    }

    override fun showAttachments(attachments: List<MessageAttachment>, doNotify: Boolean) {
    }

    override fun showImages(images: List<Image>, doNotify: Boolean) {
    }

    override fun showToast(msg: String) {
        ToastHelper.showText(msg)
    }

    override fun showNetworkError() {
        openContactPicker()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun showExtraLinks(links: List<Extras.ExtrasLink>, doNotify: Boolean) {
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun getContentText(): String {
        return ""
    }

    override fun getSubTitleText(): String {
        // The presenter asks for the subtitle, and what it gets back is the text typed into the
        // title field. Both getTitleText and getContentText return empty strings.
        val key = ContentUtils.getEditTextValue(requireView().findViewById<EditText>(R.id.et_msg_title))
        return key
    }

    /**
     * Does nothing when b is false. On success it shows a toast, clears the first-release flag,
     * returns the sent messages with result code -1 (Activity.RESULT_OK), and finishes the host.
     */
    override fun showMessages(b: Boolean, messages: List<Message>?) {
        if (b) {
            ToastHelper.showRes(R.string.message_send_success)
            AppPreferences.getInstance(hostContext).setFirstReleaseMsg(false)
            val intent = Intent()
            if (messages != null) {
                intent.putExtra("KEY_MESSAGE_RESPONSE", Lists.newArrayList(messages) as Serializable)
            }
            hostActivity.setResult(-1, intent)

            // A positive offset means the message was scheduled, not sent now, so the share prompt
            // is skipped for it.
            val isLimitTimeNotSended = (presenter?.getCurrentOffset() ?: 0L) > 0
            if (!isLimitTimeNotSended) {
                sendHelper?.shareNotice(presenter?.sendType ?: -1)
            }
            hostActivity.finish()
        }
    }

    private fun updateOpenHintText(checked: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_open_hint).setText(getString(if (checked) R.string.content_result_on else R.string.content_result_off))
    }

    /**
     * Keeps three things in step: the checkbox, the presenter's open flag and the hint text. Once
     * the listener is attached, setChecked fires it whenever the value changes, so setOpen then
     * runs twice with the same value.
     */
    fun setResultOpen(checked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.cb_result_open).setChecked(checked)
        presenter?.let { aiPresenter ->
            (aiPresenter as AiSpeechReleasePresenter).setOpen(checked)
        }
        updateOpenHintText(checked)
    }

    /**
     * Writes the value to the cache directly as well, because before initView attaches
     * NoticeGroupCheckListener, setChecked would not save it.
     */
    fun setNoticeGroup(checked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.cb_notice_group).setChecked(checked)
        DbCacheManager.get().setNotifyGroup(checked)
    }

    /**
     * The argument is not used, so this always resets the label to the "no time" hint.
     */
    fun showDelaySendTime(time: Long) {
        requireView().findViewById<TextView>(R.id.tv_daley_desc).setText(notTimeHint)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Starts from BaseReleaseMsgFragment's shared release arguments and then adds the keys
         * that onCreate reads back. An absent currentUserId becomes an empty string.
         */
        fun newInstance(
            hanglinId: String,
            subject: String,
            grade: String,
            bookVersion: String,
            readType: String,
            sectionListJson: String,
            xpId: String,
            currentUserId: String?
        ): ReleaseAISpeechFragment {
            val fragment = ReleaseAISpeechFragment()
            fragment.arguments = BaseReleaseMsgFragment.createArguments(9, 1, null, currentUserId ?: "", "")
            fragment.arguments?.putString("hanlinContextId", hanglinId)
            fragment.arguments?.putString("subject", subject)
            fragment.arguments?.putString("readType", readType)
            fragment.arguments?.putString("", xpId)
            fragment.arguments?.putString("grade", grade)
            fragment.arguments?.putString("bookVersion", bookVersion)
            fragment.arguments?.putString("sectionListJson", sectionListJson)
            return fragment
        }
    }
}
