/*
 * Runs the screen where an oral-calculation message is written and sent, as the view side of
 * OralCalculatePresenter. onCreate builds the presenter and ReleaseDialogHelper from the fragment
 * arguments. onViewCreated lays out the time rows and listeners and then starts the presenter,
 * which calls back through the OralCalculationView methods to fill in receivers, images, times and
 * the send result. publishMode 2 gives weekly start and daily-send rows with template picking;
 * other modes give an end-time row, delayed sending and question-bank picking. The hosting
 * activity must pass results to handleActivityResult, which feeds preview and contact-picker
 * results back into the presenter.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.event.model.OralResultEvent
import com.common.module.skin.SkinResources
import com.common.module.region.DensityUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.ixravel.commons.Callback
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.QuestionBank
import com.ixravel.logic.model.User
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.oralcalculation.OralCalculation
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import kotlinx.android.synthetic.main.fragment_release_oral_calculate.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.helper.ReleaseDialogHelper
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.message.common.mvp.a.OralCalculationView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralTopicPreviewActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralWeeklyTemplateListActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.WeeklyTemplateDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.OralCalculatePresenter
import org.ixnozo.blackboard.android.model.OralImage
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.util.Calendar
import java.util.Collections

class ReleaseOralCalculateFragment : BaseFragment(), OralCalculationView {
    /**
     * Built on the first showLoading call, using the fragment's context at that moment.
     */
    private val loadingDialog by lazy {
        OutterLoadingDialog(context)
    }
    /**
     * Read from the application's resources when the fragment object is constructed, so it is
     * available before the fragment is attached.
     */
    private val notTimeText = MainApplication.getAppInstance().resources.getString(R.string.not_time)
    /**
     * Stays null until onCreate, so every member reached before then goes through safe calls and
     * does nothing.
     */
    private var presenter: OralCalculatePresenter? = null
    private var messageHelper: ReleaseDialogHelper? = null
    /**
     * Supplies the album picker. Its listener is attached in setupTimeViews, and it sees each
     * activity result through handleActivityResult.
     */
    private var imageSelectHelper = ImageFunction()
    /**
     * Asks the presenter to send; a call made before onCreate is ignored because the presenter is
     * still null.
     */
    fun releasePresenter() {
        presenter?.send()
    }

    /**
     * Unlike the argument path in onViewCreated, this only hands the bank to the presenter and
     * leaves the red dot as it is.
     */
    fun attachQuestionBank(bank: QuestionBank, index: Int) {
        presenter?.setQuestionBank(bank, index)
    }

    fun attachWeeklyTemplate(template: OralCalculationTemplate) {
        presenter?.template = template
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // msg_type and action fall back to 1 both when the key is missing and when there are no
        // arguments at all.
        val msgType = arguments?.getInt("msg_type", 1) ?: 1
        val action = arguments?.getInt("action", 1) ?: 1
        val forwardMessage = arguments?.getSerializable("forward_message") as? Message
        val classroomId = arguments?.getString("classroom_id") ?: ""
        // Bundle.getInt returns 0 for a missing key, so the 1 fallback applies only when arguments
        // itself is null; a bundle without oral_type gives mode 0.
        val mode = arguments?.getInt("oral_type") ?: 1
        val oralTemplate = arguments?.getSerializable("weekly_template") as? OralCalculationTemplate
        presenter = OralCalculatePresenter(msgType, action, classroomId, this, forwardMessage, mode, oralTemplate)
        // The presenter was assigned on the previous line, so the non-null assertion holds here.
        messageHelper = ReleaseDialogHelper(presenter!!, requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_release_oral_calculate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before presenter.start: setMessageEndTime and showCalculationResult look up
        // their TextViews inside the row that this call inflates into parent_message_title.
        setupTimeViews()
        presenter?.start()
        val bank = arguments?.getSerializable("question_bank") as? QuestionBank
        val index = arguments?.getInt("question_index", 0) ?: 0
        // A bank passed through newInstanceForQuestionBank is applied after the presenter has
        // started, and the red dot is hidden.
        if (bank != null) {
            presenter?.setQuestionBank(bank, index)
            setCalculationEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.let {
            // The accessibility text tells whether a bank is already chosen; in weekly mode the
            // later call overwrites it with the weekly description.
            if (it.questionBank != null) {
                AccessibilityHelper.setDescriptionFromRes(parent_select_question as View, R.string.question_bank_entrance_20032_61)
            } else {
                AccessibilityHelper.setDescriptionFromRes(parent_select_question as View, R.string.question_bank_entrance_20032_59)
            }
            if (it.publishMode == 2)
                AccessibilityHelper.setDescriptionFromRes(parent_select_question as View, R.string.weekly_special_practice_20117_3)
        }
    }

    private val sendSelectTimePopupWindow by lazy {
        ContentUtils.createBottomDialog(getActivity())
    }

    /**
     * Built once and reused, so each later opening of the bottom dialog shows the selector with
     * its last state.
     */
    private val selectorView by lazy {
        PublicTimerSelectorView(context).also { view ->
            val text = view.resources.getString(R.string.not_time)
            val time = Calendar.getInstance()
            val hour = time.get(Calendar.HOUR_OF_DAY)
            // The selector opens on the current hour; opened at 14:30 it starts at hour 14.
            view.setInitSelection(true, 0, hour)
            view.setLeftTime(text)
            view.setTitle(view.resources.getString(R.string.msg_add_time_send))
            view.setViewType(1)
            AccessibilityHelper.setDescriptionFromRes(view.tvCancel, R.string.untimed_20032_21)
            AccessibilityHelper.setDescriptionFromRes(view.tvSave, R.string.save_20032_22)
            // "Not timed" puts the default text back and passes its parsed value to the presenter,
            // so sending is no longer scheduled.
            view.tvCancel.setOnClickListener {
                tv_daley_desc.text = text
                presenter?.setOffsetAndReady(StringHelper.parseDateText(text), false)
                sendSelectTimePopupWindow.dismiss()
            }
            view.tvSave.setOnClickListener {
                // A picked time earlier than now is refused with a toast and the dialog stays
                // open; an equal or later time is shown and passed on.
                if (view.longTime >= System.currentTimeMillis()) {
                    sendSelectTimePopupWindow.dismiss()
                    val sendTime = view.formattedTime
                    tv_daley_desc.text = sendTime
                    presenter?.setOffsetAndReady(StringHelper.parseDateText(sendTime), false)
                } else {
                    ToastUtils.show(R.string.timing_error)
                }
            }
        }
    }
    
    private fun setupTimeViews() {
        // Each time row is 54dp tall and inset by the activity's horizontal margin on both sides.
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ContentUtils.dpToPx(54f)
        )
        val horizontalPadding = resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
        layoutParams.marginStart = horizontalPadding
        layoutParams.marginEnd = horizontalPadding
        // Weekly mode inflates the start-date and daily-send-time row with wrap-content height and
        // hides the delayed-send row. Any other mode inflates the end-time row and keeps delayed
        // sending visible.
        if (presenter?.publishMode == 2) {
            val child = layoutInflater.inflate(R.layout.view_release_weekly_oral_time, parent_message_title, false)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            child.layoutParams = layoutParams
            parent_message_title.addView(child)

            child.findViewById<View>(R.id.parent_start_time)?.setOnClickListener {
                messageHelper?.apply {
                    showOralStartDateDialog()
                }
            }
            child.findViewById<View>(R.id.parent_every_send_time)?.setOnClickListener {
                messageHelper?.apply {
                    showOralEverySendTimeDialog()
                }
            }
            tv_image_title.text = getString(R.string.oral_weekly_add_image_limit_tag)
            parent_delay_send.visibility = View.GONE
        } else {
            val child = layoutInflater.inflate(R.layout.view_release_end_time, parent_message_title, false)
            AccessibilityHelper.setDescriptionFromRes(child.findViewById<View>(R.id.parent_end_time), R.string.end_time_20032_27)
            child.layoutParams = layoutParams
            parent_message_title.addView(child)

            child.findViewById<View>(R.id.parent_end_time)?.setOnClickListener {
                messageHelper?.apply {
                    showTimerSelector(false)
                }
            }
            tv_image_title.text = getString(R.string.oral_question_add_image_limit_tag)
            parent_delay_send.visibility = View.VISIBLE
        }

        // These calls set the first state: the banner, the notice checkbox from the cache, the
        // delay text, and an empty image list, which also creates the image adapter and hides the
        // grid.
        updateBannerByType()
        setNoticeGroupChecked(DbCacheManager.get().isNoticeGroupEnabled())
        setDelayDescription(0L)
        showImages(ArrayList(), false)

        parent_delay_send?.setOnClickListener {
            updateSendTimePopup(false)
        }
        // The shared listener stores every later toggle in the cache; the first value has already
        // been written by setNoticeGroupChecked above.
        cb_notice_group.setOnCheckedChangeListener(NoticeCheckListener.INSTANCE)

        imageSelectHelper.setImageListener(object : ImageFunction.ImageListener {
            override fun onImagesSelected(selectedImages: List<AlbumImage>?) {
                val images = ArrayList<Image>()
                selectedImages?.forEach {
                    images.add(ContentUtils.toImage(it))
                }
                presenter?.addImages(images)
            }

            // Returns how many images can still be added; with a maximum of 9 and 3 selected the
            // picker allows 6. Without a presenter it returns 0.
            override fun getSelectedIndex(): Int {
                val maxCount = presenter?.maxImages ?: 0
                val currentCount = presenter?.getImageList()?.size ?: 0
                return maxCount - currentCount
            }
        })

        // In weekly mode a chosen template opens its detail screen and otherwise the template list
        // opens. In other modes a chosen bank opens its preview at the stored index and otherwise
        // bank selection opens. Every tap hides the red dot.
        parent_select_question.setOnClickListener {
            val mode = presenter
            if (mode?.publishMode == 2) {
                // 周期试题
                val template = mode?.template
                if (template != null) { // 已经选择过模板
                    WeeklyTemplateDetailActivity.Launcher.start(requireActivity(), template)
                } else {
                    // The weekly list gets empty strings when the presenter has no grade, semester
                    // or version, while the bank selection below may receive nulls.
                    var grade = mode?.gradeName ?: ""
                    var edition = mode?.semesterName ?: ""
                    var gradeLevel = mode?.versionName ?: ""
                    OralWeeklyTemplateListActivity.launch(requireActivity(), grade,
                            edition, gradeLevel)
                }
            } else {
                // 查看试题
                var qb = mode?.questionBank
                val qIndex = mode?.questionIndex ?: 0
                if (qb != null) {
                    OralTopicPreviewActivity.PreviewLauncher.start(requireActivity(), qb, qIndex)
                } else { // 选择试题
                    var grade = mode?.gradeName
                    var edition = mode?.semesterName
                    var gradeLevel = mode?.versionName
                    OralQuestionBankActivity.start(requireActivity(), grade, edition,
                            gradeLevel)

                }
            }
            setCalculationEnabled(false)
        }
    }

    /**
     * A publishMode other than 1 or 2 leaves the banner exactly as the layout defines it.
     */
    private fun updateBannerByType() {
        if (presenter?.publishMode == 1) {
            iv_fold.setImageDrawable(
                    SkinResources.getInstance().getDrawable2(R.drawable.img_32px_testlibrary))
            tv_banner_title.text = getString(R.string.oral_question_exercise)
            tv_selected_content.text = getString(R.string.select_oral_calculate_question_hint)
        } else if (presenter?.publishMode == 2) {
            iv_fold.setImageDrawable(
                    SkinResources.getInstance().getDrawable2(R.drawable.img_32px_weeklyexercise))
            tv_banner_title.text = getString(R.string.oral_week_exercise)
            tv_selected_content.text = getString(R.string.oral_week_exercise_desc)
        }
    }

    /**
     * The flag is passed through to the selector before it is shown in the bottom dialog; the only
     * caller here passes false.
     */
    private fun updateSendTimePopup(choiceCheckBox: Boolean) {
        selectorView.setIsOpenRepeatedly(choiceCheckBox)
        sendSelectTimePopupWindow.setContentView(selectorView)
        sendSelectTimePopupWindow.showAtBottom(getActivity())
    }

    fun setDelayDescription(millis: Long) {
        tv_daley_desc.text = notTimeText
    }

    /**
     * Writes the value to the cache directly as well. Setting isChecked also fires
     * NoticeCheckListener once it is attached, which stores the same value again.
     */
    fun setNoticeGroupChecked(checked: Boolean) {
        cb_notice_group.isChecked = checked
        DbCacheManager.get().setNoticeGroupEnabled(checked)
    }

    /**
     * The two TextViews are looked up by fixed numeric ids inside the end-time row. An endTime of
     * zero or less shows the no-limit text.
     */
    override fun setMessageEndTime(endTime: Long, hidden: Boolean, select: Boolean) {
        val endTimeView = parent_message_title.findViewById<TextView>(2131298691)
        val endTimeViewDesc = parent_message_title.findViewById<TextView>(2131298581)

        if (endTime <= 0L) {
            endTimeView.text = ""
            endTimeViewDesc.text = getString(R.string.no_limit_time)
        } else {
            endTimeView.text = DateUtils.formatDate(endTime, getString(R.string.month_day))
            // Days are counted from the scheduled send time when one is set, otherwise from now.
            // With no offset and an end time three days ahead, the count is countDaysBetween(now,
            // endTime).
            val offsetValue = if ((presenter?.getCurrentOffset() ?: 0L) <= 0L) {
                System.currentTimeMillis()
            } else {
                // The presenter cannot be null here, because a null presenter makes the offset 0
                // and takes the branch above.
                presenter!!.getCurrentOffset()
            }
            endTimeViewDesc.text =  getString(R.string.continue_day_num, DateUtils.countDaysBetween(offsetValue, endTime))
        }
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun setCalculationEnabled(enabled: Boolean) {
        redDot.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun showCalculation(oralCalculation: OralCalculation, duration: Long) {
        messageHelper?.showWeeklyOralConfirmDialog(oralCalculation, duration)
    }

    /**
     * Each weekly field is cleared when its value is not positive; the end date also needs
     * continueDays above 0, because that count is placed inside the date pattern.
     */
    override fun showCalculationResult(startTime: Long, endTime: Long, continueDays: Int, everyDayTime: Long) {
        val titleView = parent_message_title
        val startTimeView = titleView.findViewById<TextView>(2131298856)
        val endTimeView = titleView.findViewById<TextView>(2131298580)
        val everyDayTimeView = titleView.findViewById<TextView>(2131298585)
        startTimeView.text = if (startTime > 0) DateUtils.formatDate(startTime, getString(R.string.month_day)) else ""
        endTimeView.text = if (endTime > 0 && continueDays > 0) {
            DateUtils.formatDate(endTime, getString(R.string.oral_continue_days, continueDays))
        } else {
            ""
        }
        everyDayTimeView.text = if (everyDayTime > 0) DateUtils.formatDate(everyDayTime,
                getString(R.string.every_day_time)) else ""
    }

    override fun showCalculationTitle(title: String?) {
        // With a title the row shows it in title color and offers "edit"; with a null or empty
        // title it falls back to the hint and the select label.
        if (StringUtils.isNotEmpty(title)) {
            tv_selected_content.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
            tv_selected_content.text = title
            tv_select_question.text = getString(R.string.edit)
        } else {
            tv_selected_content.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color))
            tv_selected_content.text = getString(R.string.select_oral_calculate_question_hint)
            tv_select_question.text = getString(R.string.to_select_question)
        }
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun getSubTitleText(): String {
        return ""
    }

    fun isSelectorEnabled(): Boolean = false

    override fun getContentText(): String {
        // Text is read only while the input is visible, so a hidden input always yields an empty
        // string.
        if (et_msg_content.visibility == View.VISIBLE) {
            return ContentUtils.getEditTextValue(et_msg_content)
        }
        return ""
    }

    override fun setMessageContent(text: CharSequence?, hint: String?) {
        et_msg_content.setText(text)

        // A null hint keeps whatever hint is already set.
        if (hint != null) {
            et_msg_content.hint = hint
        }
    }

    override fun setMessageTitle(text: CharSequence?, hint: String?, editable: Boolean) {
    }

    override fun setMessageSubTitle(text: CharSequence?, editable: Boolean) {
    }

    override fun setLoadMoreEnabled(visible: Boolean) {
    }

    override fun setHeaderVisible(visible: Boolean) {
    }

    override fun setFooterVisible(visible: Boolean) {
    }

    override fun setRefreshing(visible: Boolean) {
    }

    override fun showImages(images: MutableList<Image>, editable: Boolean) {
        // The adapter is created on the first call. The grid is hidden whenever the adapter
        // reports it is empty.
        if (image_recyclerview.adapter == null) {
            setupImageRecyclerView()
        }

        val adapter = image_recyclerview.adapter as SelectImageAdapter
        adapter.setImages(images, editable)
        image_recyclerview.visibility = if (adapter.isEmpty2()) View.GONE else View.VISIBLE
    }

    override fun showOralImages(images: MutableList<OralImage>, editable: Boolean) {
        if (image_recyclerview.adapter == null) {
            setupImageRecyclerView()
        }

        val adapter = image_recyclerview.adapter as SelectImageAdapter
        adapter.setOralImages(images, editable)
        image_recyclerview.visibility = if (adapter.isEmpty2()) View.GONE else View.VISIBLE
    }

    override fun showAudios(voices: MutableList<Audio>, editable: Boolean) {
    }

    override fun showVideos(videos: MutableList<Video>, editable: Boolean) {
    }

    override fun showAttachments(attachments: MutableList<MessageAttachment>, editable: Boolean) {
    }

    override fun showExtraLinks(links: MutableList<Extras.ExtrasLink>, editable: Boolean) {
    }

    /**
     * Rebuilds every receiver tag on each call. The first tag has no left margin and each
     * following one gets 10dp; a null or empty list shows a single hint instead.
     */
    override fun showMessageList(members: List<ClassroomMembers2>?, singleUser: Boolean) {
        parent_receivers.visibility = View.VISIBLE
        parent_receiver_container.removeAllViews()
        if (members == null || members.isEmpty()) {
            parent_receiver_container.addView(createNoReceiverView())
        } else {
            for (i in 0 until members.size) {
                val tagView = createReceiverTagView(members[i])
                val margin = tagView.layoutParams as ViewGroup.MarginLayoutParams
                margin.leftMargin = if (i > 0) {
                    DensityUtils.dpToPx(10F)
                } else {
                    0
                }
                parent_receiver_container.addView(tagView)
            }
        }

        // Both the receiver row and its arrow open the contact picker; the listeners are set again
        // on every call.
        parent_receivers.setOnClickListener {
            launchContactPicker()
        }
        iv_receiver_next.setOnClickListener {
            launchContactPicker()
        }
    }

    /**
     * Flattens the current receivers into classroom ids and, per classroom, teachers followed by
     * members, and stores them in ParamStore for the picker. The current classroom is passed as
     * pre-selected only when its id is found among the presenter's classrooms; otherwise an empty
     * Any() is stored in its place.
     */
    private fun launchContactPicker() {
        val receivers = presenter?.getSelectedReceivers()

        val selectedClassroomIds = mutableListOf<String>()
        val classroomMembersMap = mutableMapOf<String, List<User>>()
        receivers?.forEach {
            selectedClassroomIds.add(it.classroom.id)
            val members = mutableListOf<User>()
            members.addAll(it.teachers)
            members.addAll(it.members)
            classroomMembersMap[it.classroom.id] = members
        }

        var preSelectedClassroom: MutableList<Classroom>? = null
        if (StringUtils.isNotEmpty(presenter?.classroomId)) {
            val classroom = presenter?.findClassroom(presenter?.classroomId)
            if (classroom != null) {
                preSelectedClassroom = mutableListOf()
                preSelectedClassroom.add(classroom)
            }
        }

        ParamStore.put(ParamStore.KEY_CONTACT_DATA, classroomMembersMap,
                selectedClassroomIds, preSelectedClassroom ?: Any())
        // Request code 200 is the one handleActivityResult reads back, where result code 100
        // carries the picked classrooms.
        MsgContactActivity.startWithSelection(activity as Activity, ParamStore.KEY_CONTACT_DATA,
                1, preSelectedClassroom != null,
                200)
    }

    /**
     * A tag names the whole classroom when all members may speak or no individuals are picked.
     * Otherwise it shows the first teacher, or the first member if there are no teachers, with the
     * total count: 2 teachers and 3 members give the first teacher's name with 5.
     */
    private fun createReceiverTagView(member: ClassroomMembers2): View {
        val tagView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(25F))
        layoutParams.gravity = Gravity.CENTER_VERTICAL

        val padding = DensityUtils.dpToPx(10F)
        tagView.textSize = 12F
        tagView.setTextColor(
                SkinResources.getInstance()
                        .getColor2(R.color.com_subtitle_color))
        tagView.background =
                SkinResources.getInstance().getDrawable2(
                        R.drawable.release_receiver_tag_bg)
        tagView.setPadding(padding, 0, padding, 0)
        tagView.gravity = Gravity.CENTER
        tagView.layoutParams = layoutParams

        if (member.isAllMembersSpeakable) {
            tagView.text = member.classroom.name
        } else {
            if (member.teachers.isEmpty() && member.members.isEmpty()) {
                tagView.text = member.classroom.name
            } else {
                val user = if (member.teachers.isNotEmpty()) {
                    member.teachers[0]
                } else {
                    member.members[0]
                }
                val size = member.teachers.size + member.members.size
                tagView.text = getString(R.string.receiver_name, user.displayName, size)
            }
        }

        return tagView
    }

    private fun createNoReceiverView(): View {
        val noReceiverTipView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        noReceiverTipView.textSize = 14F
        noReceiverTipView.setTextColor(
                SkinResources.getInstance()
                        .getColor2(R.color.bluegrey_500))
        noReceiverTipView.setText(R.string.release_no_receiver_hint)
        noReceiverTipView.layoutParams = layoutParams
        return noReceiverTipView
    }

    override fun setEditable(editable: Boolean, confirmSendCB: Callback<Boolean>) {
        messageHelper?.showSyncMessageConfirm(editable, confirmSendCB)
    }

    override fun showEmpty() {
        messageHelper?.showCreateClassroomDialog()
    }

    override fun showToast(content: String) {
        ToastUtils.show(content)
    }

    override fun showNetworkError() {
        launchContactPicker()
    }

    /**
     * On success the method shows a toast and turns off the question-tag dialog preference. It
     * offers sharing only for immediate sends, posts an OralResultEvent when the activity was
     * opened with an xp_id, and then finishes with RESULT_OK carrying the sent messages. On
     * failure nothing happens here.
     */
    override fun showMessages(success: Boolean, messages: MutableList<Message>?) {
        if (success) {
            ToastUtils.show(R.string.message_send_success)
            AppPreferences.getInstance(context).setShowOralQuestionTagDialog(false)
            if ((presenter?.getCurrentOffset() ?: 0L) <= 0L) {
                messageHelper?.shareNotice(presenter?.sendType ?: -1)
            }
            val fromXpId = requireActivity().intent?.getStringExtra("xp_id")
            if (StringUtils.isNotEmpty(fromXpId)) {
                RxBusUtils.postEvent("xp_event_send_oral_result",
                        OralResultEvent(messages?.first(), fromXpId!!))
            }
            val returnIntent = Intent()
            if (messages != null) {
                returnIntent.putExtra("KEY_MESSAGE_RESPONSE", Lists.newArrayList(messages))
            }
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            requireActivity().finish()
        }
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    private fun setupImageRecyclerView() {
        // Four columns with 5dp spacing. Weekly mode shows template images without delete buttons;
        // other modes make the grid editable.
        image_recyclerview.layoutManager = GridLayoutManager(context, 4)
        image_recyclerview.addItemDecoration(GridSpacingDecoration(
                0, DensityUtils.dpToPx(5f)))

        val adapter = SelectImageAdapter()
        if (presenter?.publishMode == 2) {
            adapter.setOralTemplate(true)
            adapter.setDeleteVisible(false)
        } else {
            adapter.setEditable(true)
        }
        // The cap comes from the presenter and becomes 0 when there is none.
        adapter.setMaxCount(presenter?.maxImages ?: 0)
        adapter.setListener(object : SelectImageAdapter.OnImageActionListener {
            override fun onDeleteClick(image: Image) {
                // Deleting an OralImage goes through filterMembers, while ordinary attachments go
                // through removeImages.
                if (image is OralImage) {
                    presenter?.filterMembers(mutableListOf(image))
                } else {
                    presenter?.removeImages(mutableListOf(image))
                }
            }

            override fun onAddClick() {
                val action = imageSelectHelper.clickAction
                action?.onClick4(requireContext())
            }

            // Builds the preview list with oral images first, tagged 2, then attached images,
            // tagged 1. handleActivityResult uses these tags to split the edited list returned by
            // the preview.
            override fun onImageClick(image: Image, position: Int) {
                val srcImages = ArrayList<AlbumImage>()
                val mImages = presenter?.getImageList()
                val oImages = presenter?.oralImages

                oImages?.forEach {
                    // The second argument is true for images not yet compressed.
                    val albumImage = AlbumImage(it.original, !it.isCompressed)
                    albumImage.tag = 2
                    srcImages.add(albumImage)
                }
                mImages?.forEach {
                    val albumImage = AlbumImage(it.original, !it.isCompressed)
                    albumImage.tag = 1
                    srcImages.add(albumImage)
                }
                // Weekly mode previews oral images followed by attached images, the same order the
                // position is counted in.
                if (presenter?.publishMode == 2) {
                    val previewImages = ArrayList<Image>()
                    oImages?.let { previewImages.addAll(it) }
                    mImages?.let { previewImages.addAll(it) }
                    ImagePagerActivity.startAtWithOptions(
                            requireActivity(), previewImages, position,
                            R.drawable.img_party_logo)
                } else {
                    // Non-weekly previews use request code 200, so edits made there come back
                    // through handleActivityResult with result code 102.
                    ImagePreviewPagerActivity.launch(requireActivity(), srcImages, position, 200)
                }
            }
        })

        image_recyclerview.adapter = adapter
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the image helper first, so album picks reach onImagesSelected
        // before the request codes of this screen are checked.
        imageSelectHelper.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 102) {
            @Suppress("UNCHECKED_CAST")
            val result = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
            // tag 1 marks attached images, tag 2 marks oral images
            val selectImageList = result?.filter { it.tag == 1 } ?: arrayListOf()
            val selectOralImageList = result?.filter { it.tag == 2 } ?: arrayListOf()

            // The attached images are rebuilt in the order the preview returned them, reusing
            // existing Image objects for remote paths.
            presenter?.setImages(convertAlbumImages(presenter?.getImageList() ?: arrayListOf(),
                    selectImageList.toMutableList()))
            // Tag-2 images are matched against the oral images. Remote paths that are not found there
            // are dropped, and local paths are converted.
            presenter?.buildReceiverList(convertAlbumImages(ArrayList<Image>(presenter?.oralImages ?: emptyList()),
                    selectOralImageList.toMutableList()).map {
                OralImage.copyFromImage(it)
            }.toMutableList())
        } else if (requestCode == 200 && resultCode == 100) {
            // A missing data intent gives key -1, and a missing extra gives 0; either is passed to
            // ParamStore.checkKey as it is.
            val componentDataKey = ParamStore.checkKey(data?.getIntExtra(
                    "KEY_COMPONENT_DATA_KEY", 0) ?: -1)
            val extra = ParamStore.get(componentDataKey)
            if (extra != null) {
                // The three entries are cast to the shapes stored by the contact picker; any
                // exception while casting or handling is logged and the receivers stay unchanged.
                try {
                    @Suppress("UNCHECKED_CAST")
                    handleClassroomReceivers(extra[0] as ArrayList<Classroom>,
                            extra[1] as Map<String, List<User>>,
                            extra[2] as Map<String, List<User>>)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }
    }

    /**
     * Keeps the order of albumImages. A path starting with http is replaced by the first image
     * whose original equals it and is dropped when none does; any other path becomes a new Image
     * through ContentUtils.toImage.
     */
    private fun convertAlbumImages(images: MutableList<Image>, albumImages: MutableList<AlbumImage>): MutableList<Image> {
        val mappedImages = ArrayList<Image>()
        for (albumImage in albumImages) {
            if (albumImage.path.startsWith("http")) {
                val matched = images.filter { it.original == albumImage.path }
                if (matched.isNotEmpty()) {
                    mappedImages.add(matched.first())
                }
            } else {
                val image = ContentUtils.toImage(albumImage)
                mappedImages.add(image)
            }
        }
        return mappedImages
    }

    /**
     * Classrooms with the SPEAKABLE role are not added as receivers; their members and teachers
     * are only gathered for the notice dialog. Every other classroom becomes a ClassroomMembers2,
     * with empty lists for ids missing from either map. The receivers are replaced even when the
     * result is empty.
     */
    private fun handleClassroomReceivers(classes: List<Classroom>,
                                         classroomTeacherMap: Map<String, List<User>>,
                                         classroomMemberMap: Map<String, List<User>>) {
        val classroomMembers = ArrayList<ClassroomMembers2>()
        val singleUsers = ArrayList<User>()
        if (classes.isNotEmpty()) {
            for (clazz in classes) {
                if (clazz.role == Classroom.Role.SPEAKABLE) {
                    classroomMemberMap[clazz.id]?.let { singleUsers.addAll(it) }
                    classroomTeacherMap[clazz.id]?.let { singleUsers.addAll(it) }
                } else {
                    val teachers = classroomTeacherMap[clazz.id] ?: Collections.emptyList()
                    val classmates = classroomMemberMap[clazz.id] ?: Collections.emptyList()
                    val members = ClassroomMembers2(clazz, classmates, teachers)
                    classroomMembers.add(members)
                }
            }
        }
        presenter?.setReceivers(classroomMembers)

        if (singleUsers.isNotEmpty()) {
            showReceiverConfirmDialog(singleUsers)
        }
    }

    /**
     * The message names the first filtered user and the total number filtered; the list passed in
     * is never empty.
     */
    private fun showReceiverConfirmDialog(userList: List<User>) {
        CommonDialogService.peekInstance().createDialog(requireContext()).setMessage(
                getString(R.string.oral_calculate_filter_receiver_content,
                        userList.first().displayName, userList.size))
                .setPositiveButton(R.string.oh_i_see, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }

                })
                .show(childFragmentManager, "filter_receiver_dialog")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each factory builds the shared arguments with createArguments and adds oral_type, which
     * onCreate reads as the publish mode.
     */
    companion object Factory {
        private const val EXTRA_ORAL_TYPE = "oral_type"
        fun newInstance(msgType: Int, fMsg: Message?, classroomId: String, type: Int): ReleaseOralCalculateFragment {
            val frag = ReleaseOralCalculateFragment()
            val args = BaseReleaseMsgFragment.createArguments(8, msgType,
                    fMsg, classroomId, "")
            args.putInt(EXTRA_ORAL_TYPE, type)
            frag.arguments = args
            return frag
        }

        /**
         * A question-bank launch always uses msg_type 1, no forwarded message and oral_type 1;
         * onViewCreated applies the bank once the presenter has started.
         */
        fun newInstanceForQuestionBank(bank: QuestionBank?, index: Int, classroomId: String): ReleaseOralCalculateFragment {
            val frag = ReleaseOralCalculateFragment()
            val args = BaseReleaseMsgFragment.createArguments(8, 1,
                    null, classroomId, "")
            args.putSerializable("question_bank", bank)
            args.putInt("question_index", index)
            args.putInt(EXTRA_ORAL_TYPE, 1)
            frag.arguments = args
            return frag
        }

        /**
         * A template launch sets oral_type 2, giving the weekly layout, and stores the template
         * that onCreate hands to the presenter.
         */
        fun newInstanceForTemplate(oralTemplate: OralCalculationTemplate,
                classroomId: String): ReleaseOralCalculateFragment {
            val frag = ReleaseOralCalculateFragment()
            val args = BaseReleaseMsgFragment.createArguments(8, 1,
                    null, classroomId, "")
            args.putSerializable("weekly_template", oralTemplate)
            args.putInt(EXTRA_ORAL_TYPE, 2)
            frag.arguments = args
            return frag
        }
    }
}
